// Stand-in for AndEngine: holds what it is given; no OpenGL, no drawing, no particles are made.
package org.andengine.entity.particle;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.particle.emitter.IParticleEmitter;
import org.andengine.entity.particle.initializer.IParticleInitializer;
import org.andengine.entity.particle.modifier.IParticleModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * AndEngine spawns particles at a random rate between the minimum and maximum, up to the maximum
 * count, and draws them in one batch; this stub only stores these values.
 */
public class BatchedSpriteParticleSystem extends Entity {

    private final IParticleEmitter mParticleEmitter;
    private final float mRateMinimum;
    private final float mRateMaximum;
    private final int mParticlesMaximum;
    private final ITextureRegion mTextureRegion;
    private final List<IParticleInitializer<Sprite>> mParticleInitializers = new ArrayList<>();
    private final List<IParticleModifier<Sprite>> mParticleModifiers = new ArrayList<>();

    public BatchedSpriteParticleSystem(IParticleEmitter pParticleEmitter, float pRateMinimum, float pRateMaximum, int pParticlesMaximum,
            ITextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {
        this.mParticleEmitter = pParticleEmitter;
        this.mRateMinimum = pRateMinimum;
        this.mRateMaximum = pRateMaximum;
        this.mParticlesMaximum = pParticlesMaximum;
        this.mTextureRegion = pTextureRegion;
    }

    /**
     * AndEngine applies each initializer to every new particle; here they are only collected.
     */
    public void addParticleInitializer(IParticleInitializer<Sprite> pParticleInitializer) {
        mParticleInitializers.add(pParticleInitializer);
    }

    public void addParticleModifier(IParticleModifier<Sprite> pParticleModifier) {
        mParticleModifiers.add(pParticleModifier);
    }

    public IParticleEmitter getParticleEmitter() {
        return mParticleEmitter;
    }

    public ITextureRegion getTextureRegion() {
        return mTextureRegion;
    }
}
