// Stand-in for AndEngine: marker for particle emitters; no OpenGL, no drawing.
package org.andengine.entity.particle.emitter;

public interface IParticleEmitter {
}
