// Stand-in for AndEngine: the size of a texture region; no OpenGL, no drawing.
package org.andengine.opengl.texture.region;

public interface ITextureRegion {

    float getWidth();

    float getHeight();
}
