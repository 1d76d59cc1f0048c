// Stand-in for AndEngine: takes three spacing values and keeps nothing; no OpenGL, no drawing, nothing is packed.
package org.andengine.opengl.texture.atlas.buildable.builder;

public class BlackPawnTextureAtlasBuilder<S, T> implements ITextureAtlasBuilder<S, T> {

    public BlackPawnTextureAtlasBuilder(int pSpacing1, int pSpacing2, int pSpacing3) {
    }
}
