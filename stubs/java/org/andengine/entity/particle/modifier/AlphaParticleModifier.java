// Stand-in for AndEngine: holds the values it is given; no OpenGL, no drawing.
package org.andengine.entity.particle.modifier;

public class AlphaParticleModifier<T> implements IParticleModifier<T> {

    private final float mFromTime;
    private final float mToTime;
    private final float mFromAlpha;
    private final float mToAlpha;

    public AlphaParticleModifier(float pFromTime, float pToTime, float pFromAlpha, float pToAlpha) {
        this.mFromTime = pFromTime;
        this.mToTime = pToTime;
        this.mFromAlpha = pFromAlpha;
        this.mToAlpha = pToAlpha;
    }

    public float getFromTime() {
        return mFromTime;
    }

    public float getToTime() {
        return mToTime;
    }

    public float getFromAlpha() {
        return mFromAlpha;
    }

    public float getToAlpha() {
        return mToAlpha;
    }
}
