// Stand-in for AndEngine: marker for atlas builders and their exception; no OpenGL, no drawing.
package org.andengine.opengl.texture.atlas.buildable.builder;

public interface ITextureAtlasBuilder<S, T> {

    class TextureAtlasBuilderException extends Exception {

        private static final long serialVersionUID = 1L;

        public TextureAtlasBuilderException(String pMessage) {
            super(pMessage);
        }
    }
}
