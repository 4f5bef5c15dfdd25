/*
 * Base activity for the screens embedded in the manager's tabs. It tracks whether it is in the
 * foreground and applies a full-screen choice to the window of its hosting parent when there is
 * one, persisting that choice. It keeps the locale held by ManagerEnvironment across configuration
 * changes, and refreshes the local file list when the preference screen reports that the
 * hidden-files option changed. Subclasses open the preference, about and purchase screens through
 * protected helpers.
 */
package com.tf.thinkdroid.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.tf.thinkdroid.common.app.ManagerPreferences;
import com.tf.thinkdroid.common.widget.ContextToast;
import com.lordedor.office.AboutActivity;
import com.tf.thinkdroid.manager.activity.ManagerPreferenceActivity;
import com.tf.thinkdroid.manager.local.LocalActivity;
import com.tf.thinkdroid.manager.local.LocalFileListView;

import kr.co.lordedor.hancomviewer.filemanager.R;

public class ManagerActivity extends Activity {
    /**
     * Set true in onStart and onResume and false in onPause, onStop and onDestroy; read through
     * isForeground.
     */
    private boolean isForeground;

    /**
     * Parent of the window's title view, cached in onCreate. It is null when no title view exists,
     * and then title visibility changes are skipped.
     */
    private View title;

    protected MessageHandler msgHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looked up before setFullScreenMode, which hides or shows this view.
        title = getTitleParent();
        setFullScreenMode(ManagerPreferences.getInstance(this).isFullScreenMode(), false);

        isForeground = false;

        msgHandler = new MessageHandler(this);

        updateConfiguration(ManagerEnvironment.getConfiguration());
    }

    @Override
    protected void onStart() {
        super.onStart();
        isForeground = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = false;
        msgHandler.hideToast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isForeground = false;
    }

    public boolean isForeground() {
        return isForeground;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final Configuration config = ManagerEnvironment.getConfiguration();
        final int diff = newConfig.diff(config);
        // When the locale differs from the stored one, it is put back into newConfig itself before
        // newConfig is applied to the resources.
        if ((diff & ActivityInfo.CONFIG_LOCALE) == ActivityInfo.CONFIG_LOCALE) {
            newConfig.locale = config.locale;
            updateConfiguration(newConfig);
        }
    }

    private void updateConfiguration(Configuration config) {
        final Resources res = getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 6 matches showPreferenceActivity. When the hidden-files option changed, the
        // local tab's activity is found through the parent Manager under tag "local", and its list
        // reloads its current directory so the new setting takes effect.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case 6: {
                final boolean changed = data.getBooleanExtra(ManagerPreferenceActivity.SHOW_HIDDEN_FILES_OPTION_CHANGED, false);
                if (changed) {
                    final Manager manager = (Manager) getParent();
                    final LocalActivity localActivity = (LocalActivity) manager.getLocalActivityManager()
                                                                               .getActivity("local");
                    if (localActivity != null) {
                        final LocalFileListView listView = localActivity.getListView();
                        listView.changeDirectory(listView.currentDir);
                    }
                }
            }
                break;
        }
    }

    private View getTitleParent() {
        // Looks up the standard title view in the real window and returns its parent, so the whole
        // title bar, not only its text, is hidden or shown.
        final View title = getRealWindow().findViewById(android.R.id.title);
        if (title != null) {
            final ViewParent parent = title.getParent();
            if (parent instanceof View) {
                return (View) parent;
            }
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    protected boolean isFullScreenMode() {
        final int flags = getRealWindow().getAttributes().flags;
        return (flags & LayoutParams.FLAG_FULLSCREEN) == LayoutParams.FLAG_FULLSCREEN;
    }

    @SuppressWarnings("deprecation")
    protected void setFullScreenMode(boolean fullscreen, boolean showToast) {
        if (fullscreen) {
            getRealWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);

            setTitleVisibility(View.GONE);
        } else {
            getRealWindow().clearFlags(LayoutParams.FLAG_FULLSCREEN);

            setTitleVisibility(View.VISIBLE);
        }

        ManagerPreferences.getInstance(this).setFullScreenMode(fullscreen);

        if (showToast) {
            final int id = fullscreen ? R.string.menu_full_screen : R.string.menu_normal_screen;
            ContextToast.makeText(this, id, 1000L).show();
        }
    }

    /**
     * Inside a TabActivity, getParent returns the host, whose window is the one on screen; an
     * activity without a parent uses its own window.
     */
    protected Window getRealWindow() {
        final Activity parent = getParent();

        return parent != null ? parent.getWindow() : getWindow();
    }

    private void setTitleVisibility(int visibility) {
        if (title != null) {
            title.setVisibility(visibility);
        }
    }

    protected void showPreferenceActivity() {
        final Intent intent = new Intent(this, ManagerPreferenceActivity.class);
        startActivityForResult(intent, 6);
    }

    protected void showAboutActivity() {
        final Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    protected void linkPurchaseHanword() {
        final String url = getString(R.string.url_purchase_hanword);
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }
}
