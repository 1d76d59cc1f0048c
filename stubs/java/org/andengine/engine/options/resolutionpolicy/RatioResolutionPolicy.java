// Stand-in for AndEngine: holds the ratio it is given; no OpenGL, no drawing.
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy implements IResolutionPolicy {

    private final float mWidth;
    private final float mHeight;

    public RatioResolutionPolicy(float pWidth, float pHeight) {
        this.mWidth = pWidth;
        this.mHeight = pHeight;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }
}
