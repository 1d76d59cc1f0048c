// Stand-in for the PermissionEverywhere library: a pending permission request; checks with
// Android's own permission state and posts a notification through NotificationManager.
package com.permissioneverywhere;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class PermissionRequest {
    /** Callbacks waiting for PermissionActivity's answer, by request code. */
    static final Map<Integer, PermissionResultCallback> WAITING = new HashMap<>();

    private final Context context;
    private final String[] permissions;
    private final int requestCode;
    private final String notificationTitle;
    private final String notificationText;
    private final int notificationIcon;

    PermissionRequest(Context context, String[] permissions, int requestCode,
                      String notificationTitle, String notificationText, int notificationIcon) {
        this.context = context;
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.notificationTitle = notificationTitle;
        this.notificationText = notificationText;
        this.notificationIcon = notificationIcon;
    }

    /**
     * Answers at once, on the calling thread, when every permission is already granted.
     * Otherwise keeps the callback and posts a notification (id = request code) whose tap opens
     * PermissionActivity, which asks the user and answers the callback.
     */
    @SuppressWarnings("deprecation")
    public void enqueue(PermissionResultCallback callback) {
        int[] grantResults = new int[permissions.length];
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            grantResults[i] = context.checkSelfPermission(permissions[i]);
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            callback.onComplete(new PermissionResponse(permissions, grantResults, requestCode));
            return;
        }

        synchronized (WAITING) {
            WAITING.put(requestCode, callback);
        }

        Intent intent = new Intent(context, PermissionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions)
                .putExtra(PermissionActivity.EXTRA_REQUEST_CODE, requestCode);
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification.Builder(context)
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setSmallIcon(notificationIcon)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(requestCode, notification);
    }
}
