// Stand-in for AndEngine: an empty placeholder for the GL state; no OpenGL, no drawing.
package org.andengine.opengl.util;

public class GLState {

    public GLState() {
    }
}
