// Stand-in for support-v13's FragmentCompat: hands permission calls on to android.app.Fragment's
// own methods (API 23 and later).
package android.support.v13.app;

import android.app.Fragment;

@SuppressWarnings("deprecation")
public final class FragmentCompat {
    private FragmentCompat() {
    }

    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String permission) {
        return fragment.shouldShowRequestPermissionRationale(permission);
    }
}
