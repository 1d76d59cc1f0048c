// Stand-in for the PermissionEverywhere library: the permissions asked for and their grant results.
package com.permissioneverywhere;

import android.content.pm.PackageManager;

public class PermissionResponse {
    private final String[] permissions;
    private final int[] grantResults;
    private final int requestCode;

    public PermissionResponse(String[] permissions, int[] grantResults, int requestCode) {
        this.permissions = permissions;
        this.grantResults = grantResults;
        this.requestCode = requestCode;
    }

    /** True when there are results and every permission was granted. */
    public boolean isGranted() {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }
}
