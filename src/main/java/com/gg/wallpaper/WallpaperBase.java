/*
 * Builds the AndEngine engine options for a live wallpaper from the default display's pixel size,
 * so the camera and the ratio resolution policy both match the screen, held in fixed portrait.
 * Subclasses supply the rest of the wallpaper service.
 */
package com.gg.wallpaper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.extension.ui.livewallpaper.BaseLiveWallpaperService;

/**
 * The app's live wallpaper base: engine options that fill the display.
 */
public abstract class WallpaperBase extends BaseLiveWallpaperService {

    @Override
    public EngineOptions onCreateEngineOptions() {
        // The metrics are read each time options are created; on a 1080 by 1920 display the camera
        // spans (0, 0) to (1080, 1920) and the policy keeps a 9:16 ratio.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        return new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED,
                new RatioResolutionPolicy(width, height), new Camera(0, 0, width, height));
    }
}
