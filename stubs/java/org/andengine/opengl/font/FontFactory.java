// Stand-in for AndEngine: loads the typeface from the assets and makes a Font; no OpenGL, no drawing.
package org.andengine.opengl.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import org.andengine.opengl.texture.ITexture;

/**
 * Fonts are read with Typeface.createFromAsset(assetBasePath + name), so a missing font file
 * fails there, as it would on a device.
 */
public final class FontFactory {

    private static String sAssetBasePath = "";

    private FontFactory() {
    }

    public static void setAssetBasePath(String pAssetBasePath) {
        sAssetBasePath = pAssetBasePath;
    }

    public static Font createFromAsset(FontManager pFontManager, ITexture pTexture, AssetManager pAssetManager, String pAssetPath,
            float pSize, boolean pAntiAlias, int pColor) {
        Typeface typeface = Typeface.createFromAsset(pAssetManager, sAssetBasePath + pAssetPath);
        return new Font(pFontManager, pTexture, typeface, pSize, pAntiAlias, pColor);
    }

    public static StrokeFont createStrokeFromAsset(FontManager pFontManager, ITexture pTexture, AssetManager pAssetManager, String pAssetPath,
            float pSize, boolean pAntiAlias, int pColor, float pStrokeWidth, int pStrokeColor) {
        Typeface typeface = Typeface.createFromAsset(pAssetManager, sAssetBasePath + pAssetPath);
        return new StrokeFont(pFontManager, pTexture, typeface, pSize, pAntiAlias, pColor, pStrokeWidth, pStrokeColor);
    }
}
