// Stand-in for AndEngine: holds the rectangle it is given; no OpenGL, no drawing.
package org.andengine.entity.particle.emitter;

public class RectangleParticleEmitter implements IParticleEmitter {

    private final float mCenterX;
    private final float mCenterY;
    private final float mWidth;
    private final float mHeight;

    /**
     * Unlike AndEngine, which picks random spawn points inside this rectangle, the stub only
     * stores it.
     */
    public RectangleParticleEmitter(float pCenterX, float pCenterY, float pWidth, float pHeight) {
        this.mCenterX = pCenterX;
        this.mCenterY = pCenterY;
        this.mWidth = pWidth;
        this.mHeight = pHeight;
    }

    public float getCenterX() {
        return mCenterX;
    }

    public float getCenterY() {
        return mCenterY;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }
}
