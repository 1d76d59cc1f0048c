// Stand-in for the PermissionEverywhere library: receives the outcome of a permission request.
package com.permissioneverywhere;

public interface PermissionResultCallback {
    void onComplete(PermissionResponse permissionResponse);
}
