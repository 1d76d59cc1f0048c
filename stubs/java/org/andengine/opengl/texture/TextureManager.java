// Stand-in for AndEngine: a placeholder the textures are made with; no OpenGL, no drawing.
package org.andengine.opengl.texture;

public class TextureManager {

    public TextureManager() {
    }
}
