// Stand-in for AndEngine: holds the values it is given; no OpenGL, no drawing.
package org.andengine.entity.particle.initializer;

public class AccelerationParticleInitializer<T> implements IParticleInitializer<T> {

    private final float mMinAccelerationX;
    private final float mMaxAccelerationX;
    private final float mMinAccelerationY;
    private final float mMaxAccelerationY;

    /**
     * AndEngine gives each particle a random acceleration within these ranges; this stub only
     * stores them.
     */
    public AccelerationParticleInitializer(float pMinAccelerationX, float pMaxAccelerationX, float pMinAccelerationY, float pMaxAccelerationY) {
        this.mMinAccelerationX = pMinAccelerationX;
        this.mMaxAccelerationX = pMaxAccelerationX;
        this.mMinAccelerationY = pMinAccelerationY;
        this.mMaxAccelerationY = pMaxAccelerationY;
    }
}
