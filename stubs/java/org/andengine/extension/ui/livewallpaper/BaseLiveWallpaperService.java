// Stand-in for AndEngine: a wallpaper service that runs the game life-cycle calls; no OpenGL, no drawing.
package org.andengine.extension.ui.livewallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.IOException;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.util.GLState;
import org.andengine.ui.IGameInterface;

/**
 * onCreate() asks for the engine options, makes the Engine and then runs onCreateResources,
 * onCreateScene and onPopulateScene, each started from the previous one's callback. The scene
 * handed to the scene callback is kept by the Engine. The wallpaper engine from onCreateEngine()
 * passes surface changes, repeated surface creation and visibility on to the game calls.
 */
public abstract class BaseLiveWallpaperService extends WallpaperService implements IGameInterface {

    // Named in full: inside this class the plain name Engine means WallpaperService.Engine.
    private org.andengine.engine.Engine mEngine;
    private final GLState mGLState = new GLState();

    @Override
    public void onCreate() {
        super.onCreate();
        mEngine = new org.andengine.engine.Engine(onCreateEngineOptions());
        try {
            onCreateResources(() -> createScene());
        } catch (IOException e) {
            throw new RuntimeException("onCreateResources failed", e);
        }
    }

    private void createScene() {
        onCreateScene(pScene -> {
            mEngine.setScene(pScene);
            onPopulateScene(pScene, () -> { });
        });
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new LiveWallpaperEngine();
    }

    public org.andengine.engine.Engine getEngine() {
        return mEngine;
    }

    public FontManager getFontManager() {
        return mEngine.getFontManager();
    }

    @Override
    public void onReloadResources() {
    }

    @Override
    public void onResumeGame() {
    }

    @Override
    public void onPauseGame() {
    }

    /**
     * Gives the camera the new surface size; the camera resizes to it only when it was told to.
     */
    public void onSurfaceChanged(GLState pGLState, int pWidth, int pHeight) {
        Camera camera = mEngine.getEngineOptions().getCamera();
        if (camera != null) {
            camera.setSurfaceSize(pWidth, pHeight);
        }
    }

    protected class LiveWallpaperEngine extends WallpaperService.Engine {

        private int mSurfacesCreated;

        @Override
        public void onSurfaceCreated(SurfaceHolder pHolder) {
            super.onSurfaceCreated(pHolder);
            mSurfacesCreated++;
            if (mSurfacesCreated > 1) {
                BaseLiveWallpaperService.this.onReloadResources();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder pHolder, int pFormat, int pWidth, int pHeight) {
            super.onSurfaceChanged(pHolder, pFormat, pWidth, pHeight);
            BaseLiveWallpaperService.this.onSurfaceChanged(mGLState, pWidth, pHeight);
        }

        @Override
        public void onVisibilityChanged(boolean pVisible) {
            super.onVisibilityChanged(pVisible);
            if (pVisible) {
                BaseLiveWallpaperService.this.onResumeGame();
            } else {
                BaseLiveWallpaperService.this.onPauseGame();
            }
        }
    }
}
