// Stand-in for AndEngine: a placeholder the fonts are made with; no OpenGL, no drawing.
package org.andengine.opengl.font;

public class FontManager {

    public FontManager() {
    }
}
