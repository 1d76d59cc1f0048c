// Stand-in for AndEngine: bitmap texture format names only; no OpenGL, no drawing.
package org.andengine.opengl.texture.bitmap;

public enum BitmapTextureFormat {
    RGBA_8888,
    RGBA_4444,
    RGB_565,
    A_8
}
