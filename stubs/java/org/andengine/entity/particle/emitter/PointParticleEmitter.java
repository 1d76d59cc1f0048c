// Stand-in for AndEngine: holds the point it is given; no OpenGL, no drawing.
package org.andengine.entity.particle.emitter;

public class PointParticleEmitter implements IParticleEmitter {

    private final float mCenterX;
    private final float mCenterY;

    public PointParticleEmitter(float pCenterX, float pCenterY) {
        this.mCenterX = pCenterX;
        this.mCenterY = pCenterY;
    }

    public float getCenterX() {
        return mCenterX;
    }

    public float getCenterY() {
        return mCenterY;
    }
}
