// Stand-in for Google Play services: schedules tasks on the main looper and checks the network
// with Android's own ConnectivityManager.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    /** A task that needs the network and finds the device offline is tried again this much later. */
    static final long RETRY_DELAY_MILLIS = 30_000;

    private static final int WHAT_TASK = 1;
    /** Tasks waiting to start, by tag, shared by every manager. */
    private static final Map<String, Pending> PENDING = new HashMap<>();

    private final Context context;

    private GcmNetworkManager(Context context) {
        Context application = context.getApplicationContext();
        this.context = application != null ? application : context;
    }

    public static GcmNetworkManager getInstance(Context context) {
        return new GcmNetworkManager(context);
    }

    /**
     * Starts the task's service at the window's start (on the main looper's clock). A task that
     * needs the network starts only while the device is online, and is tried again
     * RETRY_DELAY_MILLIS later otherwise. A pending task with the same tag is replaced when the
     * new one has updateCurrent set; otherwise the pending one is kept and the new one dropped.
     */
    public void schedule(Task task) {
        final String tag = task.getTag();
        final Intent intent = new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK)
                .setClassName(context, task.getServiceName())
                .putExtra(GcmTaskService.EXTRA_TAG, tag);
        if (task.getExtras() != null) {
            intent.putExtra(GcmTaskService.EXTRA_EXTRAS, new Bundle(task.getExtras()));
        }
        final boolean needsNetwork = task.getRequiredNetwork() == Task.NETWORK_STATE_CONNECTED;

        synchronized (PENDING) {
            Pending old = PENDING.get(tag);
            if (old != null && old.isQueued()) {
                if (!task.isUpdateCurrent()) {
                    return;
                }
                old.handler.removeMessages(WHAT_TASK, old);
            }

            final Pending pending = new Pending(new Handler(Looper.getMainLooper()));
            pending.runnable = new Runnable() {
                @Override
                public void run() {
                    if (needsNetwork && !isOnline()) {
                        pending.postDelayed(RETRY_DELAY_MILLIS);
                        return;
                    }
                    synchronized (PENDING) {
                        if (PENDING.get(tag) == pending) {
                            PENDING.remove(tag);
                        }
                    }
                    context.startService(intent);
                }
            };
            PENDING.put(tag, pending);
            pending.postDelayed(task.getWindowStart() * 1000);
        }
    }

    @SuppressWarnings("deprecation")
    private boolean isOnline() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private static final class Pending {
        final Handler handler;
        Runnable runnable;

        Pending(Handler handler) {
            this.handler = handler;
        }

        void postDelayed(long delayMillis) {
            Message message = Message.obtain(handler, runnable);
            message.what = WHAT_TASK;
            message.obj = this;
            handler.sendMessageDelayed(message, delayMillis);
        }

        /** False once the message has run or was dropped with its looper's queue. */
        boolean isQueued() {
            return handler.hasMessages(WHAT_TASK, this);
        }
    }
}
