/*
 * Drives LauncherActivity under Robolectric along its start-up paths: Play services present or
 * absent, the location permission granted, refused or interrupted, the GPS provider on, off or
 * removed, and the city dialog used when no location can be had. Each test resets the GPSHelper
 * singleton, launches the activity and idles the main looper after every tap, dialog press or
 * delivered result, so that posted callbacks run. Outcomes are read from the next activity started
 * plain or for a result, the latest alert dialog and the wallpapersettings preferences.
 */
package ru.evrerex.abadzhev.wtlwp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private final Application app = RuntimeEnvironment.getApplication();
    private LauncherActivity a;

    @Before
    public void setUp() throws Exception {
        // Clears GPSHelper's static instance so a connection or listener left over from an earlier
        // test cannot answer for this one.
        Field f = GPSHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Installing a package under the Play services name makes the services count as present;
     * launch(false) leaves them absent, which sends the app down the repair path.
     */
    private void launch(boolean playServices) {
        if (playServices) {
            PackageInfo p = new PackageInfo();
            p.packageName = "com.google.android.gms";
            shadowOf(app.getPackageManager()).installPackage(p);
        }
        a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private void permissionResult(int... results) {
        // A permission request appears as an activity started for a result with request code 100,
        // followed by the permission screen itself; both are taken off the queue so that later
        // reads see only what the app starts next.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, r.requestCode);
        shadowOf(a).getNextStartedActivity(); // the permission screen itself
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{FINE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The grant results travel in the platform's request-permissions extras, so the activity
        // handles them as if the system screen had answered.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
        idle();
    }

    private void assertCityDialog() {
        assertEquals(app.getString(R.string.city_name_title), shadowOf(dialog()).getTitle());
    }

    private void assertChooser() {
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(a.isFinishing());
    }

    /**
     * With the permission granted and GPS disabled after launch, tapping the cancel button skips
     * the permission step and goes straight to the location settings request.
     */
    private ShadowActivity.IntentForResult startSettingsFix() {
        shadowOf(app).grantPermissions(FINE);
        launch(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tap(R.id.cancelButton);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    @Test
    public void launchScreenShowsLinksAndButtonsWithPlayServices() {
        launch(true);
        int[] texts = {R.id.weatherInfoText, R.id.geolocationInfoText, R.id.authorText};
        String[] urls = {"http://openweathermap.org", "http://www.openstreetmap.org/",
                "https://play.google.com/store/apps/developer?id=Jordan+Sample"};
        // Each info text must carry its link as its first URLSpan and use LinkMovementMethod, so
        // that the link responds to taps.
        for (int i = 0; i < 3; i++) {
            TextView t = a.findViewById(texts[i]);
            URLSpan[] spans = ((Spanned) t.getText()).getSpans(0, t.length(), URLSpan.class);
            assertEquals(urls[i], spans[0].getURL());
            assertTrue(t.getMovementMethod() instanceof LinkMovementMethod);
        }
        for (int id : new int[]{R.id.cancelButton, R.id.settingsButton, R.id.rateButton}) {
            assertTrue(a.findViewById(id).hasOnClickListeners());
        }
        // A normal launch with Play services present shows no dialog.
        assertNull(dialog());
    }

    @Test
    public void refusedPlayServicesRepairEndsWithClosingDialog() {
        launch(false);
        // The positive button of the Play services dialog starts the repair activity with request
        // code 1000; a cancelled result leads to the closing dialog, whose OK finishes the
        // activity.
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult repair = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1000, repair.requestCode);
        shadowOf(a).receiveResult(repair.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(app.getString(R.string.GPS_requered), shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void grantedPermissionAndLocationOnOpensChooser() {
        launch(true);
        tap(R.id.cancelButton);
        // The permission is granted before the result is delivered, so the app's own permission
        // check agrees with the delivered grant.
        shadowOf(app).grantPermissions(FINE);
        permissionResult(PackageManager.PERMISSION_GRANTED);
        assertChooser();
    }

    @Test
    public void refusedPermissionAsksCitySavesItAndOpensChooser() {
        launch(true);
        tap(R.id.cancelButton);
        permissionResult(PackageManager.PERMISSION_DENIED);
        assertCityDialog();
        ((EditText) shadowOf(dialog()).getView()).setText("London");
        press(DialogInterface.BUTTON_POSITIVE);
        SharedPreferences p = app.getSharedPreferences("wallpapersettings", 0);
        // Saving a typed city also stores auto-location as off.
        assertEquals("London", p.getString("PREF_CITY_NAME", null));
        assertFalse(p.getBoolean("PREF_AUTO_LOC", true));
        assertChooser();
    }

    @Test
    public void emptyCityEntrySavesNothingAndStays() {
        launch(true);
        tap(R.id.cancelButton);
        // An empty results array is how an interrupted request arrives, and it leads to the city
        // dialog just as a refusal does.
        permissionResult(); // interrupted request: no grant results
        assertCityDialog();
        press(DialogInterface.BUTTON_POSITIVE);
        // OK on an empty field writes no preference, starts nothing and leaves the launcher open.
        assertTrue(app.getSharedPreferences("wallpapersettings", 0).getAll().isEmpty());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void rationaleCancelledAsksCityOkRequestsPermission() {
        // With a rationale due, cancel shows the explanation dialog first; its negative button
        // opens the city dialog without requesting, and a second cancel tap followed by the
        // positive button requests with code 100.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        launch(true);
        tap(R.id.cancelButton);
        assertEquals(app.getString(R.string.loc_request_text), shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertCityDialog();
        assertNull(shadowOf(a).getLastRequestedPermission());
        tap(R.id.cancelButton);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(100, shadowOf(a).getLastRequestedPermission().requestCode);
    }

    @Test
    public void locationOffOpensSystemFixAndOkOpensChooser() {
        ShadowActivity.IntentForResult fix = startSettingsFix();
        assertEquals(111, fix.requestCode);
        // The request opens the system location-source settings; RESULT_OK from there leads
        // straight to the wallpaper chooser.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, fix.intent.getAction());
        shadowOf(a).receiveResult(fix.intent, Activity.RESULT_OK, null);
        assertChooser();
    }

    @Test
    public void cancelledSystemFixAsksCity() {
        ShadowActivity.IntentForResult fix = startSettingsFix();
        shadowOf(a).receiveResult(fix.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertCityDialog();
        assertFalse(a.isFinishing());
    }

    @Test
    public void noGpsOnDeviceAsksCity() {
        shadowOf(app).grantPermissions(FINE);
        launch(true);
        // Removing the GPS provider, unlike disabling it, leaves no settings screen to offer, so
        // the city dialog appears and nothing is started for a result.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).removeProvider(LocationManager.GPS_PROVIDER);
        tap(R.id.cancelButton);
        assertCityDialog();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void settingsButtonOpensWallpaperSettings() {
        launch(true);
        tap(R.id.settingsButton);
        assertEquals(WallpaperSettings.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateButtonOpensStorePage() {
        launch(true);
        tap(R.id.rateButton);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The store page is addressed by this app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=ru.evrerex.abadzhev.wtlwp", i.getDataString());
    }
}
