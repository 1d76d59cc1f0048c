// Stand-in for AndEngine: marker for particle modifiers; no OpenGL, no drawing.
package org.andengine.entity.particle.modifier;

public interface IParticleModifier<T> {
}
