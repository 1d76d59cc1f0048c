// Stand-in for AndEngine: marker for textures; no OpenGL, no drawing.
package org.andengine.opengl.texture;

public interface ITexture {
}
