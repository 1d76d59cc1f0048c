// Stand-in for AndEngine: holds the camera it is given; no OpenGL, no drawing.
package org.andengine.entity.particle.modifier;

import org.andengine.engine.camera.Camera;

public class OffCameraExpireParticleModifier<T> implements IParticleModifier<T> {

    private final Camera mCamera;

    public OffCameraExpireParticleModifier(Camera pCamera) {
        this.mCamera = pCamera;
    }

    public Camera getCamera() {
        return mCamera;
    }
}
