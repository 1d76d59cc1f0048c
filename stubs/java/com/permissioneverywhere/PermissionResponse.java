// Stand-in for the PermissionEverywhere library: the permissions asked for and their grant results.
package com.permissioneverywhere;

public class PermissionResponse {
    private final String[] permissions;
    private final int[] grantResults;
    private final int requestCode;

    public PermissionResponse(String[] permissions, int[] grantResults, int requestCode) {
        this.permissions = permissions;
        this.grantResults = grantResults;
        this.requestCode = requestCode;
    }
}
