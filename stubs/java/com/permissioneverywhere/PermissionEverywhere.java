// Stand-in for the PermissionEverywhere library: asks for runtime permissions from any context
// (a service, say) through a notification that opens PermissionActivity.
package com.permissioneverywhere;

import android.content.Context;

public final class PermissionEverywhere {
    private PermissionEverywhere() {
    }

    public static PermissionRequest getPermission(Context context, String[] permissions, int requestCode,
                                                  String notificationTitle, String notificationText,
                                                  int notificationIcon) {
        return new PermissionRequest(context, permissions, requestCode,
                notificationTitle, notificationText, notificationIcon);
    }
}
