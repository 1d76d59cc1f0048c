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

    /** True when there is at least one result and every one is granted. */
    public boolean isGranted() {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int[] getGrantResults() {
        return grantResults;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
