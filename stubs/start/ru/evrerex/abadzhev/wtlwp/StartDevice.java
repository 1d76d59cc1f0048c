/*
 * The host's part of the start (stubs/start.sh), not a test: under Robolectric it does what a
 * device does and no more. The device has Play services, the location permission and a location
 * (start.lat, start.lon), or, given start.city, that city stored as the launcher's city dialog
 * stores it. It launches LauncherActivity, creates the wallpaper service, gives its engine a
 * surface and shows it, runs each service the app starts until the app is quiet, and prints what
 * the launcher and the wallpaper's scene hold. The app's own log goes to target/start-app.log.
 */
package ru.evrerex.abadzhev.wtlwp;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.andengine.entity.Entity;
import org.andengine.entity.particle.BatchedSpriteParticleSystem;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.TextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartDevice {

    private int events;

    @Test
    public void start() throws Exception {
        PrintStream out = System.out;
        System.setErr(new PrintStream(new FileOutputStream("target/start-app.log"), true));
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String city = System.getProperty("start.city", "");
        if (city.isEmpty()) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(System.getProperty("start.lat")));
            location.setLongitude(Double.parseDouble(System.getProperty("start.lon")));
            location.setTime(System.currentTimeMillis());
            LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
            out.println("Device location: " + location.getLatitude() + ", " + location.getLongitude());
        } else {
            app.getSharedPreferences("wallpapersettings", Context.MODE_PRIVATE).edit()
                    .putString("PREF_CITY_NAME", city).putBoolean("PREF_AUTO_LOC", false).apply();
            out.println("City entered: " + city);
        }

        out.println("\n== Launcher");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        printViews(out, launcher.findViewById(android.R.id.content));

        BroadcastReceiver counter = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events++;
            }
        };
        IntentFilter filter = new IntentFilter(WallpaperActivity.LOCATION_BROADCAST);
        filter.addAction(WallpaperActivity.WEATHER_BROADCAST);
        filter.addAction(WallpaperActivity.FORECAST_BROADCAST);
        app.registerReceiver(counter, filter);

        WallpaperActivity wallpaper = Robolectric.buildService(WallpaperActivity.class).create().get();
        WallpaperService.Engine engine = wallpaper.onCreateEngine();
        // The engine gets a null SurfaceHolder, format 0 and a fixed 1080×1920 size, where on a
        // device the wallpaper system passes a real holder and the screen's own dimensions.
        engine.onSurfaceChanged(null, 0, 1080, 1920);
        engine.onVisibilityChanged(true);
        runUntilQuiet(out, app);

        out.println("\n== Wallpaper");
        printScene(out, wallpaper.sceneController.mScene, "");
        Map<String, Integer> effects = new TreeMap<>();
        countEffects(wallpaper.sceneController.animationEntity, effects);
        out.println("Effects (particle systems by image): " + (effects.isEmpty() ? "none" : effects));
    }

    /** Runs what the app starts, and the main looper, until nothing new happens for 3 s (60 s at most). */
    @SuppressWarnings("unchecked")
    private void runUntilQuiet(PrintStream out, Application app) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        long quietSince = System.currentTimeMillis();
        int seen = -1;
        int toasts = 0;
        int startId = 0;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 3_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                events++;
                out.println("service started: " + started.getComponent().getShortClassName()
                        + (started.hasExtra("url") ? " " + started.getStringExtra("url") : ""));
                Class<? extends Service> service = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                // Each started intent here builds and creates a new service instance that gets a
                // single start command. On a device, the system creates a service once and
                // delivers later starts to that same running instance.
                Robolectric.buildService(service, started).create().startCommand(0, ++startId);
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (events != seen) {
                seen = events;
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }

    private static void printViews(PrintStream out, View view) {
        if (view instanceof TextView) {
            out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printViews(out, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void printScene(PrintStream out, Entity entity, String indent) {
        if (entity instanceof BatchedSpriteParticleSystem) {
            return;
        }
        if (entity instanceof Text) {
            out.println(indent + "text: " + ((Text) entity).getText().toString().trim().replace("\n", " | "));
        } else if (entity instanceof Sprite) {
            out.println(indent + "icon: " + ((TextureRegion) ((Sprite) entity).getTextureRegion()).getAssetPath());
        }
        for (int i = 0; i < entity.getChildCount(); i++) {
            printScene(out, entity.getChildByIndex(i), indent + "  ");
        }
    }

    private static void countEffects(Entity entity, Map<String, Integer> effects) {
        for (int i = 0; i < entity.getChildCount(); i++) {
            Entity child = entity.getChildByIndex(i);
            if (child instanceof BatchedSpriteParticleSystem) {
                effects.merge(((TextureRegion) ((BatchedSpriteParticleSystem) child).getTextureRegion()).getAssetPath(), 1, Integer::sum);
            }
        }
    }
}
