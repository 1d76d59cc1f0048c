// Stand-in for AndEngine: marker for resolution policies; no OpenGL, no drawing.
package org.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
