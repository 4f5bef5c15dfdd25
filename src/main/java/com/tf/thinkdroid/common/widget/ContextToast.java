/*
 * Shows a short Android toast and cancels it after a caller-chosen delay. makeText wraps
 * Toast.makeText with LENGTH_SHORT and keeps the delay, and show posts the cancel.
 */
package com.tf.thinkdroid.common.widget;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * A toast that is shown for the given number of milliseconds.
 */
public class ContextToast {

    private final Toast toast;

    private final long duration;

    private ContextToast(Toast toast, long duration) {
        this.toast = toast;
        this.duration = duration;
    }

    public static ContextToast makeText(Context context, int resId, long durationMillis) {
        return new ContextToast(Toast.makeText(context, resId, Toast.LENGTH_SHORT), durationMillis);
    }

    public void show() {
        toast.show();
        // new Handler() binds to the calling thread's Looper, so show must run on a thread that
        // has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                toast.cancel();
            }
        }, duration);
    }
}
