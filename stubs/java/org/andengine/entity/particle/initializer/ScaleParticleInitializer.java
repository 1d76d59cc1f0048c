// Stand-in for AndEngine: holds the values it is given; no OpenGL, no drawing.
package org.andengine.entity.particle.initializer;

public class ScaleParticleInitializer<T> implements IParticleInitializer<T> {

    private final float mMinScale;
    private final float mMaxScale;

    public ScaleParticleInitializer(float pMinScale, float pMaxScale) {
        this.mMinScale = pMinScale;
        this.mMaxScale = pMaxScale;
    }
}
