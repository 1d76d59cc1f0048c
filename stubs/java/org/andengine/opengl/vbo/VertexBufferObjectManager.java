// Stand-in for AndEngine: an empty placeholder; no OpenGL, no drawing.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {

    public VertexBufferObjectManager() {
    }
}
