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
}
