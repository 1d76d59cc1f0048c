// Stand-in for AndEngine: holds the camera rectangle it is given; no OpenGL, no drawing.
package org.andengine.engine.camera;

public class Camera {

    private float mX;
    private float mY;
    private float mWidth;
    private float mHeight;
    private boolean mResizeOnSurfaceSizeChanged;

    public Camera(float pX, float pY, float pWidth, float pHeight) {
        set(pX, pY, pWidth, pHeight);
    }

    public void set(float pX, float pY, float pWidth, float pHeight) {
        this.mX = pX;
        this.mY = pY;
        this.mWidth = pWidth;
        this.mHeight = pHeight;
    }

    public void setResizeOnSurfaceSizeChanged(boolean pResizeOnSurfaceSizeChanged) {
        this.mResizeOnSurfaceSizeChanged = pResizeOnSurfaceSizeChanged;
    }

    /**
     * Takes the new surface size as the camera size, only if resizing on surface change is on.
     */
    public void setSurfaceSize(int pWidth, int pHeight) {
        if (mResizeOnSurfaceSizeChanged) {
            set(mX, mY, pWidth, pHeight);
        }
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }
}
