// Stand-in for AndEngine: marker for particle initializers; no OpenGL, no drawing.
package org.andengine.entity.particle.initializer;

public interface IParticleInitializer<T> {
}
