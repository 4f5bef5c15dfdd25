/*
 * Hosts the file manager's three tabs (local files, recent documents, bookmarks) as embedded
 * activities, restoring the last selected tab from preferences and saving it again on pause. On
 * launch a splash view covers the tabs for 1500 ms or until touched. While it is up toasts are
 * blocked; hiding it unblocks them, focuses the tab content and, once its fade ends, may show a
 * promotional dialog. Ad views are shown or hidden by build flags, device type and orientation. A
 * background thread clears updater state and a fallback directory at startup, and locale changes
 * are overridden with the locale held by ManagerEnvironment.
 */
package com.tf.thinkdroid.manager;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;

import com.tf.base.Fragile;
import com.tf.thinkdroid.common.app.ManagerPreferences;
import com.tf.thinkdroid.common.util.FileUtils;
import com.tf.thinkdroid.common.util.Updater;
import com.tf.thinkdroid.manager.bookmarks.BookmarksActivity;
import com.tf.thinkdroid.manager.dialog.NoticeDialog;
import com.tf.thinkdroid.manager.local.LocalActivity;
import com.tf.thinkdroid.manager.recent.RecentDocsActivity;
import com.seltatec.io.IoUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kr.co.lordedor.hancomviewer.filemanager.R;
import kr.co.uplusad.dmpcontrol.LGUDMPAdView;

public class Manager extends TabActivity implements TabHost.OnTabChangeListener, Fragile {
    /**
     * Created during construction on the main thread, so its delayed posts run there; it is used
     * only to delay the splash-hiding runnable.
     */
    private final Handler mHandler = new Handler();

    /**
     * Non-null from onCreate until the splash is hidden through hideSplash or the activity is
     * destroyed; hideSplash relies on the null to make a second call do nothing.
     */
    private Runnable mHideSplashRunnable;

    /**
     * True from scheduling the splash until its runnable finishes; onConfigurationChanged reads it
     * to hide the splash early.
     */
    private boolean mIsSplashRunning = false;

    private boolean mEnableAD;

    private boolean mEnableLordedorAD;

    public static final String NOTICE_POPUP_SETTING_NAME = "popup_settings";

    /**
     * Key under which the time, in milliseconds, of the user's last "do not show again" choice is
     * stored in the NOTICE_POPUP_SETTING_NAME preferences.
     */
    public static final String NETFFICE_POPUP_SETTING_NOT_SHOW_AGAIN = "not_show_again_time";

    private final String NETFFICE_DRIVE_APPNAME = "com.netffice.drive";

    /**
     * Latest promotional dialog, replaced by each showNetfficeAdPopupDialog call that passes its
     * checks and kept after dismissal so onConfigurationChanged can test isShowing.
     */
    private NoticeDialog mNetfficeAdDialog = null;

    /**
     * Starts this activity from any context, keeping the given intent's action, data and extras.
     * CLEAR_TOP reuses an existing instance by finishing activities above it, and NEW_TASK lets a
     * non-Activity context start it.
     */
    public static void actionShowManager(Context context, Intent intent) {
        final Intent i = new Intent(intent);
        i.setClass(context, Manager.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHideSplashRunnable = null;

        // The stored locale is applied before the tabs are built, so tab labels are read from
        // resources in that locale.
        setContentView(R.layout.tab);
        updateConfiguration(ManagerEnvironment.getConfiguration());

        final TabHost tabHost = getTabHost();
        tabHost.setFocusable(false);
        tabHost.setOnTabChangedListener(this);
        // setup with the LocalActivityManager must come before addTab, because each tab's content
        // is an intent that launches an embedded activity.
        tabHost.setup(getLocalActivityManager());

        // LocalActivity
        final Resources res = getResources();
        // Tabs are added in a fixed order, so the indexes are local = 0, recent documents = 1,
        // bookmarks = 2; the index saved in onPause depends on this order.
        addTab(tabHost, res, "local", R.string.local, R.drawable.ic_mydocs, LocalActivity.class);
        // RecentDocsActivity
        addTab(tabHost, res, "recentdocs", R.string.recentdocs, R.drawable.ic_recentdocs, RecentDocsActivity.class);
        // BookmarksActivity
        addTab(tabHost, res, "bookmarks", R.string.bookmarks, R.drawable.ic_bookmarks, BookmarksActivity.class);

        // Restores the last active tab.
        final ManagerPreferences pref = ManagerPreferences.getInstance(this);

        final int tabIndex = pref.getTabIndex();

        tabHost.setCurrentTab(tabIndex);

        mEnableAD = getResources().getBoolean(R.bool.build_config_enable_ad);
        mEnableLordedorAD = getResources().getBoolean(R.bool.build_config_enable_lordedor_ad);

        final WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display d = w.getDefaultDisplay();
        int width = d.getWidth();
        int height = d.getHeight();

        // Non-handset devices always show the ads. Handsets show them only in portrait: a 480x800
        // display passes height > width, while 800x480 leaves the ad views as the layout defines
        // them.
        final boolean isNotHandset = getResources().getBoolean(R.bool.device_config_is_not_handset);
        if (isNotHandset) {
            showAdView();
            showLordedorAdView();
        } else if (height > width) {
            showAdView();
            showLordedorAdView();
        }

        setLordedorAdClickListener();

        final Manager manager = this;
        // Runs once, either after the 1500 ms delay or directly from hideSplash. The fade starts
        // before the view is set to GONE, and the popup waits for the animation's end callback, so
        // it appears after the splash has faded.
        mHideSplashRunnable = new Runnable() {
            @Override
            public void run() {
                final View v = findViewById(R.id.splash);
                final Animation a = AnimationUtils.loadAnimation(manager, R.anim.splash);
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showNetfficeAdPopupDialog();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                v.startAnimation(a);
                v.setVisibility(View.GONE);

                // Pairs with the blockToast call at the end of onCreate, so toasts are allowed
                // again once the splash is gone.
                MessageHandler.unblockToast();

                FrameLayout contentView = tabHost.getTabContentView();
                // Moves focus from the splash to the active tab's content.
                contentView.requestFocus();

                mIsSplashRunning = false;
            }
        };

        View splash = findViewById(R.id.splash);
        // Returning true consumes the touch, so it never reaches the tabs beneath the splash, and
        // any touch hides the splash at once.
        splash.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                hideSplash();
                return true;
            }
        });

        // Splash stays for 1500 ms unless touched or the configuration changes first.
        mIsSplashRunning = true;
        mHandler.postDelayed(mHideSplashRunnable, 1500);

        // Prevent showing toast. At the moment View can't be redered.
        MessageHandler.blockToast();

        //	Initialize thread
        final Thread init = new Thread(initRunnable);
        // Runs the cleanup on a separate thread so that file deletion stays off the main thread
        // during startup.
        init.start();
    }

    /**
     * Clears Updater state, then deletes the ".seltatec/fallback/" directory under the external
     * storage path if it exists. It runs on the background thread started in onCreate and touches
     * no views.
     */
    Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            Updater.clear(Manager.this);
            String path = FileUtils.getExtDir() + ".seltatec/fallback/";
            File dir = new File(path);
            if (dir.exists()) {
                IoUtil.rmdirs(dir);
            }
        }
    };

    /**
     * Builds one tab whose indicator is the label string plus the icon, and whose content is an
     * intent for tabClass that the LocalActivityManager starts as an embedded activity. The tag is
     * also the id later passed to getActivity.
     */
    private void addTab(TabHost tabHost, Resources res, String tag, int labelResId, int icon, Class<?> tabClass) {
        final TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(getString(labelResId), res.getDrawable(icon));
        tabSpec.setContent(new Intent(this, tabClass));
        tabHost.addTab(tabSpec);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final Configuration config = ManagerEnvironment.getConfiguration();
        // diff reports which fields differ from the configuration kept by ManagerEnvironment. When
        // the locale differs, a copy of the new configuration gets the stored locale back, so the
        // app keeps its own language while other new values such as orientation are applied;
        // newConfig itself is left untouched.
        final int diff = newConfig.diff(config);
        if ((diff & ActivityInfo.CONFIG_LOCALE) == ActivityInfo.CONFIG_LOCALE) {
            final Configuration c = new Configuration(newConfig);
            c.locale = config.locale;
            updateConfiguration(c);
        }

        // A rotation or other change during the splash hides it immediately instead of waiting for
        // the delay.
        if (mIsSplashRunning) {
            hideSplash();
        }
        // An open dialog is dismissed and, unless the drive app is now installed, rebuilt through
        // showNetfficeAdPopupDialog. That call repeats the date and three-day checks, so it may
        // not show the dialog again.
        if (mNetfficeAdDialog != null) {
            if (mNetfficeAdDialog.isShowing()) {
                mNetfficeAdDialog.dismiss();
                if (!isNetfficeDriveInstalled()) {
                    showNetfficeAdPopupDialog();
                }
            }
        }

        // Landscape hides the ad views only on handsets (see hideAdView); any other orientation
        // shows them, each subject to its build flag.
        if (getScreenOrientation(newConfig) == Configuration.ORIENTATION_LANDSCAPE) {
            hideAdView();
            hideLordedorAdView();
        } else {
            showAdView();
            showLordedorAdView();
        }
    }

    private void updateConfiguration(Configuration config) {
        final Resources res = getResources();
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The ad view is destroyed in onPause, so it is started again here when it reports itself
        // destroyed.
        if (mEnableAD) {
            final LGUDMPAdView adView = (LGUDMPAdView) findViewById(R.id.adview);
            if (adView != null) {
                if (adView.isDestroyed()) {
                    adView.execute();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        //	Saves the current selected tab's index.
        final int tabIndex = getTabHost().getCurrentTab();
        final ManagerPreferences pref = ManagerPreferences.getInstance(this);
        pref.setTabIndex(tabIndex);

        if (mEnableAD) {
            final LGUDMPAdView adView = (LGUDMPAdView) findViewById(R.id.adview);
            adView.destroy();
        }
    }


    @Override
    protected void onDestroy() {
        // Removes a pending splash post so it cannot run while the activity is being destroyed.
        if (mHideSplashRunnable != null) {
            mHandler.removeCallbacks(mHideSplashRunnable);
            mHideSplashRunnable = null;
        }

        if (mEnableAD) {
            final LGUDMPAdView adView = (LGUDMPAdView) findViewById(R.id.adview);
            if (adView != null) {
                adView.destroy();
            }
        }

        super.onDestroy();
    }

    @Override
    public void onTabChanged(String tabId) {
        final LocalActivityManager lm = getLocalActivityManager();
        // getActivity returns null for a tab whose activity has not been started; otherwise the
        // selected child is told it has window focus.
        final Activity activity = lm.getActivity(tabId);
        if (activity != null) {
            activity.onWindowFocusChanged(true);
        }
    }

    /**
     * A null argument makes it read the current resources' configuration; portrait is returned
     * only if that is null as well.
     */
    protected int getScreenOrientation(Configuration configuration) {
        final Resources r;
        if (configuration == null) {
            r = getResources();
            configuration = r.getConfiguration();
        }

        return configuration != null ? configuration.orientation : Configuration.ORIENTATION_PORTRAIT;
    }

    protected void showAdView() {
        if (mEnableAD) {

            final FrameLayout adViewLayout = (FrameLayout) findViewById(R.id.adview_layout);
            adViewLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides only on handsets, so a non-handset keeps its ad layout visible in any orientation.
     */
    protected void hideAdView() {
        if (mEnableAD) {
            final boolean isNotHandset = getResources().getBoolean(R.bool.device_config_is_not_handset);
            if (!isNotHandset) {
                final FrameLayout adViewLayout = (FrameLayout) findViewById(R.id.adview_layout);
                adViewLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The listener is set regardless of mEnableLordedorAD, even when the view stays hidden.
     */
    protected void setLordedorAdClickListener() {
        final ImageView lordedorADView = (ImageView) findViewById(R.id.lordedor_adview_layout);
        lordedorADView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String destUrl = getString(R.string.lordedor_ad_destination_url);
                final Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(destUrl));
                startActivity(urlIntent);
            }
        });
    }

    protected void showLordedorAdView() {
        if (mEnableLordedorAD) {
            final ImageView adViewLayout = (ImageView) findViewById(R.id.lordedor_adview_layout);
            adViewLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLordedorAdView() {
        if (mEnableLordedorAD) {
            final boolean isNotHandset = getResources().getBoolean(R.bool.device_config_is_not_handset);
            if (!isNotHandset) {
                final ImageView adViewLayout = (ImageView) findViewById(R.id.lordedor_adview_layout);
                adViewLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancels the delayed post, runs the hide at once on the calling thread, and clears the field
     * so later calls, from another touch or a configuration change, do nothing.
     */
    protected void hideSplash() {
        if (mHideSplashRunnable != null) {
            mHandler.removeCallbacks(mHideSplashRunnable);
            mHideSplashRunnable.run();
            mHideSplashRunnable = null;
        }
    }

    /**
     * Scans every installed application for the package name in NETFFICE_DRIVE_APPNAME and returns
     * false when none matches.
     */
    protected boolean isNetfficeDriveInstalled() {
        final PackageManager pm = getPackageManager();
        final List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_ACTIVITIES);

        for (final ApplicationInfo app : packages) {
            if (app.packageName.equals(NETFFICE_DRIVE_APPNAME)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the promotional dialog only when three conditions hold: the build flag is on, the
     * closing day has not passed, and more than three days have gone by since the last "do not
     * show again" choice.
     */
    protected void showNetfficeAdPopupDialog() {
        boolean isShowNetfficeAdPopup = getResources().getBoolean(R.bool.build_config_enable_netffice_ad_popup);
        if (isShowNetfficeAdPopup) {
            long currentTimeMills = System.currentTimeMillis();
            try {
                Date today = new Date(currentTimeMills);
                // The closing day is parsed as midnight at the start of that day in the default
                // time zone, so after() is already true at noon on the closing day itself. A
                // string that fails to parse is logged and the date check is skipped, letting the
                // popup continue.
                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String promotionClosingDayStr = getString(R.string.netffice_promotion_closing_day);
                Date promotionClosingDay = dateFormat.parse(promotionClosingDayStr);

                // 이벤트 종료 기한이 지나면 종료
                if (today.after(promotionClosingDay)) {
                    return;
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            // 팝업 다시 보지 않기 시간 체크
            SharedPreferences netfficePopupAdSetting = getSharedPreferences(NOTICE_POPUP_SETTING_NAME, Context.MODE_PRIVATE);
            // The default 0 means no choice was stored, so on a first run the difference is the
            // whole current time and the check passes.
            long notShowAgainTimeMills = netfficePopupAdSetting.getLong(NETFFICE_POPUP_SETTING_NOT_SHOW_AGAIN, 0);

            // 지난 마지막 시간이 3일 이상인 경우에만 팝업을 보여 줌
            final long threeDayTimeMills = 3 * 24 * 60 * 60 * 1000;
            // 3 x 24 x 60 x 60 x 1000 = 259,200,000 ms, which fits in an int before widening. A
            // choice stored two days ago gives 172,800,000, which is not greater than the limit,
            // so nothing is shown.
            if ((currentTimeMills - notShowAgainTimeMills) > threeDayTimeMills) {
                mNetfficeAdDialog = new NoticeDialog(this);

                // 광고 이미지
                final Drawable adImage = getResources().getDrawable(R.drawable.netffice_ad_image);
                mNetfficeAdDialog.setAdImage(adImage);
                final View.OnClickListener imageClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String destUrl = getString(R.string.lordedor_ad_destination_url);
                        final Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(destUrl));
                        startActivity(urlIntent);
                        mNetfficeAdDialog.dismiss();
                    }
                };
                mNetfficeAdDialog.setAdImageClickListener(imageClickListener);

                // Below API 14 the dialog offers only a close button, and that button records the
                // "do not show again" time. From API 14 on it shows an install button that opens
                // the purchase URL, plus a close button that records the time.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // connect part
                    mNetfficeAdDialog.setConnectLayoutVisibility(View.GONE);
                    // not show again close button
                    mNetfficeAdDialog.setNotShowAgainCloseButtonVisibility(View.VISIBLE);
                    String notShowAgainText = getString(R.string.netffice_promotion_text_not_show_again);
                    mNetfficeAdDialog.setNotShowAgainCloseButtonText(notShowAgainText);
                    View.OnClickListener notShowAgainCloseButtonClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences netUffciePopupSetting = getSharedPreferences(NOTICE_POPUP_SETTING_NAME, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = netUffciePopupSetting.edit();
                            long currentTimeMills = System.currentTimeMillis();
                            // The current time is committed synchronously, which restarts the
                            // three-day wait checked above.
                            editor.putLong(NETFFICE_POPUP_SETTING_NOT_SHOW_AGAIN, currentTimeMills);
                            editor.commit();
                            mNetfficeAdDialog.dismiss();
                        }
                    };
                    mNetfficeAdDialog.setNotShowAgainCloseButtonClickListener(notShowAgainCloseButtonClickListener);

                } else {
                    // hide not show again check box
                    mNetfficeAdDialog.setNotShowAgainCheckBoxVisibility(View.GONE);
                    // hide normal close button
                    mNetfficeAdDialog.setCloseButtonVisibility(View.GONE);
                    // hide not show again close button
                    mNetfficeAdDialog.setNotShowAgainCloseButtonVisibility(View.GONE);

                    // Show connect part
                    mNetfficeAdDialog.setConnectLayoutVisibility(View.VISIBLE);

                    String installNetffice = getString(R.string.netffice_promotion_text_install_netffice);
                    mNetfficeAdDialog.setConnectButtonText(installNetffice);
                    View.OnClickListener connectButtonClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String purchaseUrl = getString(R.string.netffice_promotion_purchase_url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(purchaseUrl));
                            startActivity(intent);
                            mNetfficeAdDialog.dismiss();
                        }
                    };
                    mNetfficeAdDialog.setConnectButtonClickListener(connectButtonClickListener);
                    View.OnClickListener connectCloseButtonClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences netUffciePopupSetting = getSharedPreferences(NOTICE_POPUP_SETTING_NAME, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = netUffciePopupSetting.edit();
                            long currentTimeMills = System.currentTimeMillis();
                            editor.putLong(NETFFICE_POPUP_SETTING_NOT_SHOW_AGAIN, currentTimeMills);
                            editor.commit();
                            mNetfficeAdDialog.dismiss();
                        }
                    };
                    mNetfficeAdDialog.setConnectCloseButtonClickListener(connectCloseButtonClickListener);

                }

                mNetfficeAdDialog.show();
            }
        }
    }
}
