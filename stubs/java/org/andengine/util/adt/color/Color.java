// Stand-in for AndEngine: packed colour constants only; no OpenGL, no drawing.
package org.andengine.util.adt.color;

public final class Color {

    public static final int WHITE_ABGR_PACKED_INT = 0xFFFFFFFF;
    public static final int BLACK_ABGR_PACKED_INT = 0xFF000000;

    private Color() {
    }
}
