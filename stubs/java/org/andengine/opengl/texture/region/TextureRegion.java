// Stand-in for AndEngine: holds what it is given; no OpenGL, no drawing.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

/**
 * A region of an atlas: the atlas, the asset path of the image it came from and its pixel size.
 */
public class TextureRegion implements ITextureRegion {

    private final ITexture mTexture;
    private final String mAssetPath;
    private final float mWidth;
    private final float mHeight;

    public TextureRegion(ITexture pTexture, String pAssetPath, float pWidth, float pHeight) {
        this.mTexture = pTexture;
        this.mAssetPath = pAssetPath;
        this.mWidth = pWidth;
        this.mHeight = pHeight;
    }

    public String getAssetPath() {
        return mAssetPath;
    }

    @Override
    public float getWidth() {
        return mWidth;
    }

    @Override
    public float getHeight() {
        return mHeight;
    }
}
