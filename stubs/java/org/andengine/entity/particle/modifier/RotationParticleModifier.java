// Stand-in for AndEngine: holds the values it is given; no OpenGL, no drawing.
package org.andengine.entity.particle.modifier;

public class RotationParticleModifier<T> implements IParticleModifier<T> {

    private final float mFromTime;
    private final float mToTime;
    private final float mFromRotation;
    private final float mToRotation;

    public RotationParticleModifier(float pFromTime, float pToTime, float pFromRotation, float pToRotation) {
        this.mFromTime = pFromTime;
        this.mToTime = pToTime;
        this.mFromRotation = pFromRotation;
        this.mToRotation = pToRotation;
    }
}
