/*
 * Drives WallpaperSettings and its SettingsFragment under Robolectric: the preference screen bound
 * to the wallpapersettings file, the auto-location switch with its permission, settings-request,
 * rationale and no-GPS paths, the guard against rapid changes, the font colour ring, and how
 * GPSHelper shares one Play services connection between activities. Before every test the
 * GPSHelper singleton is cleared and Play services are installed. Each test opens the activity,
 * idles the main looper after every action and reads the outcome from the switch, the stored
 * preferences and the latest dialog or toast.
 */
package ru.evrerex.abadzhev.wtlwp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.SwitchPreference;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("wallpapersettings", 0);
    private WallpaperSettings a;
    private SettingsFragment f;

    @Before
    public void setUp() throws Exception {
        // Resets GPSHelper's static instance so each test starts without a shared connection.
        Field field = GPSHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        PackageInfo p = new PackageInfo();
        p.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    private ActivityController<WallpaperSettings> open() {
        // setup() runs the activity through create, start and resume; the fragment is then found
        // under the content id that WallpaperSettings replaces.
        ActivityController<WallpaperSettings> c = Robolectric.buildActivity(WallpaperSettings.class).setup();
        idle();
        a = c.get();
        f = (SettingsFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
        return c;
    }

    /** Settings opened with auto-location off, the given city stored and the permission granted or not. */
    private void open(String city, boolean granted) {
        // commit writes synchronously, so the fragment reads these values when it opens.
        prefs.edit().putBoolean("PREF_AUTO_LOC", false).putString("PREF_CITY_NAME", city).commit();
        if (granted) shadowOf(app).grantPermissions(FINE);
        open();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SwitchPreference autoLoc() {
        return (SwitchPreference) f.findPreference("PREF_AUTO_LOC");
    }

    private void flip() {
        // performClick toggles the switch the way a tap does and runs its change handling; idle
        // lets posted follow-ups, such as the permission request, run.
        autoLoc().performClick(f.getPreferenceScreen());
        idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Both the switch and the stored value must be off; a null dialog counts as no city dialog.
     */
    private void assertAutoLocOff(boolean cityDialog) {
        assertFalse(autoLoc().isChecked());
        assertFalse(prefs.getBoolean("PREF_AUTO_LOC", true));
        assertEquals(cityDialog, dialog() != null
                && app.getString(R.string.city_name_title).equals(shadowOf(dialog()).getTitle()));
    }

    @Test
    public void showsEveryPreferenceKeptInWallpaperSettings() {
        open();
        String[] keys = {"PREF_AUTO_LOC", "PREF_CITY_NAME", "PREF_UPD_FREQ", "PREF_FOR_UPD_FREQ",
                "PREF_MEASURE_UNITS", "PREF_TIME_FORMAT", "PREF_DATE_FORMAT", "PREF_EFFECTS",
                "PREF_RAIN_DROPS", "PREF_FONT_COLOR"};
        // A count equal to the key list means the screen holds exactly these ten preferences, each
        // backed by the wallpapersettings file.
        assertEquals(keys.length, f.getPreferenceScreen().getPreferenceCount());
        for (String k : keys) {
            assertSame(k, prefs, f.findPreference(k).getSharedPreferences());
        }
        // After the screen opens, PREF_UPD_FREQ holds 120 although the test never wrote it.
        assertEquals("120", prefs.getString("PREF_UPD_FREQ", null));
    }

    private void permissionResult(int result) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, r.requestCode);
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{FINE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, data);
        idle();
    }

    @Test
    public void switchOnChecksPermissionAndSettingsCancelledFixFlipsBack() {
        // With GPS disabled, turning the switch on leaves it checked while the permission request
        // (code 100) is pending; a grant leads to the settings request with code 111, and
        // cancelling that turns the switch off and asks for a city.
        open("", false);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        flip();
        assertTrue(autoLoc().isChecked());
        shadowOf(app).grantPermissions(FINE);
        permissionResult(PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult fix = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(111, fix.requestCode);
        shadowOf(a).receiveResult(fix.intent, Activity.RESULT_CANCELED, null); // reaches the activity
        idle();
        assertAutoLocOff(true);
    }

    @Test
    public void refusedPermissionFlipsSwitchBackAndAsksCity() {
        open("", false);
        flip();
        permissionResult(PackageManager.PERMISSION_DENIED);
        assertAutoLocOff(true);
    }

    @Test
    public void cancelledRationaleFlipsSwitchBackAndAsksCity() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        open("", false);
        flip();
        assertEquals(app.getString(R.string.loc_request_text), shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertAutoLocOff(true);
    }

    @Test
    public void noGpsOnDeviceFlipsSwitchBackKeepingStoredCity() {
        // With a stored city and the permission granted, removing the GPS provider turns the
        // switch back off, shows no city dialog and leaves the stored city as it was.
        open("London", true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).removeProvider(LocationManager.GPS_PROVIDER);
        flip();
        assertAutoLocOff(false);
        assertEquals("London", prefs.getString("PREF_CITY_NAME", null));
    }

    @Test
    public void switchOffWithoutCityAsksCity() {
        // Auto-location starts on with the permission granted and no city stored, so turning it
        // off asks for a city, and OK saves the typed name.
        prefs.edit().putBoolean("PREF_AUTO_LOC", true).commit();
        shadowOf(app).grantPermissions(FINE);
        open();
        flip();
        assertAutoLocOff(true);
        ((EditText) shadowOf(dialog()).getView()).setText("Paris");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Paris", prefs.getString("PREF_CITY_NAME", null));
    }

    @Test
    public void secondChangeWithinThreeSecondsIsReverted() {
        // Starting from off, the first flip turns the switch on and the second, coming at once, is
        // undone, so both the switch and the stored value stay on and the too-frequent toast
        // appears.
        open("London", true);
        flip();
        flip();
        assertTrue(autoLoc().isChecked());
        assertTrue(prefs.getBoolean("PREF_AUTO_LOC", false));
        assertEquals(app.getString(R.string.too_freq_requests), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the font colour dialog, drags to (dx, dy) from the ring's centre, then closes it (OK or cancel). */
    private int pickColour(float dx, float dy, boolean ok) {
        DialogPreference colour = (DialogPreference) f.findPreference("PREF_FONT_COLOR");
        colour.performClick(f.getPreferenceScreen());
        idle();
        AlertDialog d = (AlertDialog) colour.getDialog();
        ColorPickerView v = (ColorPickerView) ((ViewGroup) shadowOf(d).getView()).getChildAt(0);
        // Half the measured width is used for both coordinates of the centre, and one ACTION_MOVE
        // at the offset picks the colour.
        float c = v.getMeasuredWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, c + dx, c + dy, 0));
        if (ok) d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); else d.cancel();
        idle();
        return prefs.getInt("PREF_FONT_COLOR", 0);
    }

    @Test
    public void draggingRoundTheRingPicksAndSavesTheColour() {
        open();
        // a quarter turn clockwise (down): unit 0.25, exactly the third stop, green
        assertEquals(0xFF00FF00, pickColour(0, 90, true));
        // -0.1875 pi (up right): unit -0.09375 + 1 = 0.90625, a quarter from white to black
        assertEquals(0xFFBFBFBF, pickColour(74.83f, -50f, false));
    }

    @Test
    public void gpsHelperSharesOneConnectionUntilTheLastListenerLeaves() {
        // The launcher opens the shared client first; the settings activity then joins as a second
        // listener.
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        idle();
        com.google.android.gms.common.api.GoogleApiClient client = GPSHelper.getInstance(app).getClient();
        assertTrue(client.isConnected());
        ActivityController<WallpaperSettings> settings = open();
        // joining an open connection: answered at once, so auto-location (on by default) asks for permission
        assertEquals(100, shadowOf(a).getNextStartedActivityForResult().requestCode);
        // Stopping one of two listeners leaves the client connected, and stopping the last one
        // disconnects it.
        launcher.pause().stop();
        assertTrue(client.isConnected());
        settings.pause().stop();
        assertFalse(client.isConnected());
    }

    @Test
    public void gpsHelperForgetsAListenerThatLeftBeforeTheAnswer() {
        // Neither activity is idled, so both register before any connection answer arrives; the
        // launcher leaves and rejoins, and the settings activity is destroyed before the answer.
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).create().start();
        ActivityController<WallpaperSettings> settings = Robolectric.buildActivity(WallpaperSettings.class).create().start();
        launcher.stop().restart().start();      // back pressed before Play services answered
        settings.pause().stop().destroy();
        idle();
        // After idling, the connection still completes for the launcher that stayed registered.
        assertTrue(GPSHelper.getInstance(app).getClient().isConnected());
    }
}
