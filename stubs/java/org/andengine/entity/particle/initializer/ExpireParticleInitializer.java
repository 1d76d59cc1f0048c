// Stand-in for AndEngine: holds the values it is given; no OpenGL, no drawing.
package org.andengine.entity.particle.initializer;

public class ExpireParticleInitializer<T> implements IParticleInitializer<T> {

    private final float mMinLifeTime;
    private final float mMaxLifeTime;

    public ExpireParticleInitializer(float pLifeTime) {
        this(pLifeTime, pLifeTime);
    }

    public ExpireParticleInitializer(float pMinLifeTime, float pMaxLifeTime) {
        this.mMinLifeTime = pMinLifeTime;
        this.mMaxLifeTime = pMaxLifeTime;
    }
}
