// Stand-in for AndEngine: holds what it is given; no OpenGL, no drawing.
package org.andengine.opengl.font;

import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

public class StrokeFont extends Font {

    private final float mStrokeWidth;
    private final int mStrokeColor;

    /**
     * AndEngine draws each glyph with an outline of this width and colour; here both are only
     * stored.
     */
    public StrokeFont(FontManager pFontManager, ITexture pTexture, Typeface pTypeface, float pSize, boolean pAntiAlias, int pColor,
            float pStrokeWidth, int pStrokeColor) {
        super(pFontManager, pTexture, pTypeface, pSize, pAntiAlias, pColor);
        this.mStrokeWidth = pStrokeWidth;
        this.mStrokeColor = pStrokeColor;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }
}
