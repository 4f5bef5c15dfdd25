package com.lordedor.office;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

/**
 * Optional listener that the viewer loads by the class name in
 * R.string.build_config_activity_listener and tells of its life cycle.
 */
public interface IHncActivityListener {

    void setActivity(Activity activity);

    void setContentView(View view);

    void onCreate();

    void onWindowFocusChanged(boolean hasFocus);

    /**
     * Returns true when the listener consumed the key.
     */
    boolean dispatchKeyEvent(KeyEvent event);

    void onResume();

    void onPause();

    void onDestroy();
}
