// Stand-in for AndEngine: reads an image's pixel size from the assets; no OpenGL, no drawing.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.region.TextureRegion;

/**
 * Makes a TextureRegion the pixel size of a PNG in the assets. A missing or unreadable image
 * fails with an IllegalArgumentException.
 */
public final class BitmapTextureAtlasTextureRegionFactory {

    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    private static String sAssetBasePath = "";

    private BitmapTextureAtlasTextureRegionFactory() {
    }

    public static void setAssetBasePath(String pAssetBasePath) {
        sAssetBasePath = pAssetBasePath;
    }

    /**
     * AndEngine places the image into the atlas for a later build; this stub only measures it,
     * reading the size from the PNG header when BitmapFactory reports none, and keeps the atlas in
     * the region.
     */
    public static TextureRegion createFromAsset(BuildableBitmapTextureAtlas pAtlas, Context pContext, String pAssetPath) {
        String path = sAssetBasePath + pAssetPath;
        byte[] bytes;
        try (InputStream in = pContext.getAssets().open(path)) {
            bytes = readAll(in);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read image asset: " + path, e);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            width = readPngInt(bytes, 16, path);
            height = readPngInt(bytes, 20, path);
        }
        return new TextureRegion(pAtlas, path, width, height);
    }

    private static byte[] readAll(InputStream pIn) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = pIn.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * Reads a big-endian int from the PNG header: bytes 16..19 are the width, 20..23 the height.
     */
    private static int readPngInt(byte[] pBytes, int pOffset, String pPath) {
        if (pBytes.length < 24) {
            throw new IllegalArgumentException("Not a PNG image: " + pPath);
        }
        for (int i = 0; i < PNG_SIGNATURE.length; i++) {
            if (pBytes[i] != PNG_SIGNATURE[i]) {
                throw new IllegalArgumentException("Not a PNG image: " + pPath);
            }
        }
        return (pBytes[pOffset] & 0xFF) << 24 | (pBytes[pOffset + 1] & 0xFF) << 16
                | (pBytes[pOffset + 2] & 0xFF) << 8 | (pBytes[pOffset + 3] & 0xFF);
    }
}
