// Stand-in for AndEngine: texture option names only; no OpenGL, no drawing.
package org.andengine.opengl.texture;

public enum TextureOptions {
    NEAREST,
    BILINEAR,
    NEAREST_PREMULTIPLYALPHA,
    BILINEAR_PREMULTIPLYALPHA
}
