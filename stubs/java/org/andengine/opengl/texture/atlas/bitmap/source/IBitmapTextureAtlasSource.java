// Stand-in for AndEngine: marker for bitmap atlas sources; no OpenGL, no drawing.
package org.andengine.opengl.texture.atlas.bitmap.source;

public interface IBitmapTextureAtlasSource {
}
