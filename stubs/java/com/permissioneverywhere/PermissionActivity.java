// Stand-in for the PermissionEverywhere library: the activity the notification opens; it asks
// for the permissions with Android's own runtime permission dialog and answers the callback.
package com.permissioneverywhere;

import android.app.Activity;
import android.os.Bundle;

public class PermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_REQUEST_CODE = "requestCode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions == null) {
            finish();
            return;
        }
        // After a configuration change the request is still on its way.
        if (savedInstanceState == null) {
            requestPermissions(permissions, getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionResultCallback callback;
        synchronized (PermissionRequest.WAITING) {
            callback = PermissionRequest.WAITING.remove(requestCode);
        }
        if (callback != null) {
            callback.onComplete(new PermissionResponse(permissions, grantResults, requestCode));
        }
        finish();
    }
}
