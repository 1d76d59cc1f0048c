// Stand-in for AndEngine: holds its typeface, size and colour; no OpenGL, no drawing.
package org.andengine.opengl.font;

import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

/**
 * Keeps the typeface, size and colour it was made with. The line height is 1.2 × the size.
 */
public class Font {

    private static final float LINE_HEIGHT_FACTOR = 1.2f;

    private final Typeface mTypeface;
    private final float mSize;
    private final int mColor;

    public Font(FontManager pFontManager, ITexture pTexture, Typeface pTypeface, float pSize, boolean pAntiAlias, int pColor) {
        this.mTypeface = pTypeface;
        this.mSize = pSize;
        this.mColor = pColor;
    }

    public void load() {
    }

    public void prepareLetters(char... pCharacters) {
    }

    public float getSize() {
        return mSize;
    }

    public float getLineHeight() {
        return mSize * LINE_HEIGHT_FACTOR;
    }

    public int getColor() {
        return mColor;
    }
}
