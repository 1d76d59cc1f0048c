// Stand-in for AndEngine: holds what it is given; no OpenGL, no drawing.
package org.andengine.entity.sprite;

import org.andengine.entity.Entity;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * An entity sized like its texture region.
 */
public class Sprite extends Entity {

    private final ITextureRegion mTextureRegion;

    public Sprite(float pX, float pY, ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY);
        this.mTextureRegion = pTextureRegion;
        setSize(pTextureRegion.getWidth(), pTextureRegion.getHeight());
    }

    public ITextureRegion getTextureRegion() {
        return mTextureRegion;
    }
}
