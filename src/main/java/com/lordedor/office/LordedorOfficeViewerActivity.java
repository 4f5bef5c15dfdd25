/*
 * Shows one document: it loads a native rendering engine, opens the file named by the launching
 * intent, and displays it with page controls, search, zoom and optional DRM handling. Startup runs
 * onCreate and then setupViews, which picks and loads a native graphics library. setupViews then
 * either starts an open on a background task or takes over an engine kept across a configuration
 * change. openFile returns a result code that updateOpenResult turns into the shown view, a
 * password prompt or a closing toast. Reading positions live in a small SQLite history keyed by
 * path: they are read when a file opens and written when the activity is destroyed without handing
 * its engine on. Background work (opening, closing, searching, save-as copying) reports back
 * through AsyncTask callbacks or a Handler, and shares mPath, mResult, mTempFile and the engine
 * view.
 */
package com.lordedor.office;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordedor.drm.DRMException;
import com.lordedor.drm.DRMFile;
import com.lordedor.drm.DRMHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import kr.co.lordedor.hancomviewer.viewer.R;

public class LordedorOfficeViewerActivity extends Activity {
    private static final String TAG = "LordedorViewerActivity";
    
    /**
     * Static, so the value read from the enable_debug preference in onCreate carries over to later
     * instances in the same process. When true, file open and close run synchronously on the main
     * thread, and startup waits behind a debugger dialog before setupViews.
     */
    private static boolean ENABLE_DEBUG = false;
    
    /**
     * Ids for the managed showDialog and onCreateDialog mechanism. The activity caches each dialog
     * it builds by id and reuses it until removeDialog drops it.
     */
    private static final int DIALOG_PASSWORD = 1;
    private static final int DIALOG_ZOOM = 2;
    private static final int DIALOG_SAVE_AS_PROGRESS = 3;
    private static final int DIALOG_WAIT_FOR_DEBUGGER = 4;
    private static final int DIALOG_INSTALL_PROGRESS = 5;
    private static final int DIALOG_LOADING_DOCUMENT = 6;
    private static final int DIALOG_UNABLE_THIS_VERSION = 7;
    private static final int DIALOG_UNSUPPORTED_THIS_SYSTEM = 8;

    
    /**
     * What codes for MessageHandler. The two install codes are also sent as AsyncFileOpenTask
     * progress values and reach the same onInstallAppData callbacks.
     */
    private static final int MSG_SAVE_AS_START = 1;
    private static final int MSG_SAVE_AS_PROGRESS = 2;
    private static final int MSG_SAVE_AS_DONE = 3;
    private static final int MSG_INSTALL_APPDATA_STARTED = 4;
    private static final int MSG_INSTALL_APPDATA_DONE = 5;
    
    /**
     * Sole parameter handed to AsyncFindTask; it selects findNext or findPrev in doInBackground.
     */
    private static final int FIND_DIRECTION_NEXT = 0;
    private static final int FIND_DIRECTION_PREV = 1;
    
    /**
     * Result codes that openDrmFile can put into mResult next to the engine's own codes;
     * updateOpenResult maps each one to its own error text.
     */
    private static final int ERROR_DRM_OPEN_EXCEPTION = 100;
    private static final int ERROR_DRM_OPEN_COUNT_EXCEEDED = 101;
    private static final int ERROR_DRM_PRINT_COUNT_EXCEEDED = 102;
    private static final int ERROR_DRM_LICENSE_EXPIRED = 103;
    
    /**
     * Request codes matched in onActivityResult; the DRM one is sent when setupViews launches the
     * DRM agent.
     */
    private static final int ACTIVITY_REQUEST_SAVE_AS = 1;
    private static final int ACTIVITY_REQUEST_DRM_AGENT_CHECK = 2; 
    
    /**
     * Path the engine opens: the file path from the intent, a temp copy of streamed content, or a
     * decrypted DRM temp file. It stays null until openFile fills it, and openFile runs its
     * install and locate steps only while it is null.
     */
    protected String mPath;
    /**
     * File name shown as the title; null for streamed content, which makes updateTitle fall back
     * to the app name.
     */
    protected String mPathForTitle;
    History mHistory;
    String mPassword;
    /**
     * Zero-based page from the intent's offset extra. -1 means none was given, so openFile uses
     * the stored history position instead.
     */
    int mInitialPositionFromIntent;
    /**
     * Turns false once content from a non-file URI has been copied to a temp file; it then hides
     * the bookmark item, and addBookmark is not called.
     */
    boolean mIsLocalFile;
    LordedorOfficeEngineView mLordedorOfficeView;
    /**
     * Set by onRetainNonConfigurationInstance when the engine is handed to the next instance. It
     * makes onDestroy skip both saving the position and closing the file.
     */
    boolean mEngineRetained;
    
    /**
     * Temp copy made by openFile or openDrmFile; deleted in closeFile.
     */
    private File mTempFile;
    
    VerticalSeekBar mSeekBar;
    TextView mCurrentPage;
    /**
     * True while the top and right panels are shown. It decides whether position changes refresh
     * the panels or flash the page toast.
     */
    boolean mIsPanelVisible;
    

    private RelativeLayout mFrame;
    LinearLayout mFindPanel;
    EditText mFindEditText;
    ImageView mFindPrevButton;
    ImageView mFindNextButton;
    ImageView mFindCancelButton;
    
    /**
     * Latches true once the engine reports pagination done; from then on the page text includes
     * the total page count.
     */
    private boolean mIsFinishViewPagination = false;

    /**
     * Base name of the native graphics library chosen in setupViews; openFile turns it into
     * lib<name>.so for the engine.
     */
    private String mLordedorGraphicsName;
    
    ProgressDialog mSaveAsProgressDialog;
    private ProgressDialog mLoadingProgressDialog;
    private AlertDialog mDialog;
    
    SaveAsThread mSaveAsThread;
    /**
     * Created along with the activity on the main thread, so its messages run on the main looper
     * and let SaveAsThread update the progress dialog from its worker thread.
     */
    MessageHandler mMessageHandler = new MessageHandler();
    
    private Toast mWarningToast;
    private Toast mPageToast;
    /**
     * Vertical offset for the page toast when the action bar is on. It stays 0 until
     * updatePageToast reads the action bar height.
     */
    private int mPageToastYoffset;
    

    
    /**
     * Result of the last open. It starts at 1, the same value openFile returns when cancelled, and
     * is compared with E_NO_ERROR to tell whether a document is open.
     */
    int mResult = 1;
    
    /**
     * Main-thread handler for the delayed runnables of syncOpenFile and showSoftInputDelayed.
     */
    final Handler mHandler = new Handler();
    
    /**
     * Non-null while an open is in flight. onBackPressed ignores Back during that time, and
     * onDestroy cancels the task if it is still running.
     */
    AsyncTask<?, ?, ?> mFileOpenTask = null;
    AsyncTask<?, ?, ?> mFileCloseTask = null;
    
    SharedPreferences.OnSharedPreferenceChangeListener mPreferenceChangeListener;
    
    private boolean mIsPreviewMode;
    
    /**
     * Optional hook object created by class name in onCreate. When present, it receives lifecycle,
     * focus and key events.
     */
    private IHncActivityListener mHncActivityListener = null;
    
    
    /**
     * Holds everything a new instance needs to show the same document after a configuration
     * change. onRetainNonConfigurationInstance fills it, and setupViews reads it back.
     */
    private class KeepedInfo {
        public LordedorOfficeEngine engine;
        public History history;
        public String title;
        public String path;
        public boolean isLocalFile;
        public File tempFile;
    }

    /**
     * Copies src to dest in 4 KB blocks on its own thread and reports a percentage through the
     * MessageHandler. onSaveAsShowed starts it when the progress dialog is prepared.
     */
    private class SaveAsThread extends Thread {
        private String mDest;
        private String mSrc;
        private boolean mIsCanceled;
        private MessageHandler mHandler;

        SaveAsThread(String dest, String src, MessageHandler handler)
        {
            mDest = dest;
            mSrc = src;
            mHandler = handler;
            mIsCanceled = false;
        }
        /**
         * Called from the main thread while run polls isCanceled on the worker thread. Both
         * methods are synchronized, so the worker sees the changed flag.
         */
        public synchronized void cancel()
        {
            mIsCanceled = true;
        }
        private synchronized boolean
        isCanceled()
        {
            return mIsCanceled;
        }
        @Override
        public void run()
        {
            try {
                // Progress is a percentage of the source length. With length 10000, the first
                // 4096-byte block gives 100*4096/10000 = 40, the next 81, and the last 100. The
                // long arithmetic keeps 100*nwritten from overflowing int on large files.
                long length = new File(mSrc).length();
                long nwritten = 0;
                int progress = 0;
                byte[] buf = new byte[4096];
                InputStream in = new FileInputStream(mSrc);
                OutputStream out = new FileOutputStream(mDest);
                mHandler.saveAsStart(progress);
                int n = in.read(buf);
                while (n > 0) {
                    out.write(buf, 0, n);
                    nwritten += n;
                    progress = (int)((100*nwritten)/length);
                    n = in.read(buf);
                    mHandler.saveAsProgress(progress);
                    // Cancellation is checked after each block. The partial destination is then
                    // deleted and no done message is sent.
                    if (isCanceled()) {
                        new File(mDest).delete();
                        return;
                    }
                }
                in.close();
                out.close();
                // Done is sent only after both streams close. An IO, security or index exception
                // ends the thread without a done message.
                mHandler.saveAsDone(100);
            } catch (IOException e) {
            } catch (SecurityException e) {
            } catch (IndexOutOfBoundsException e) {
            }
        }

    }

    /**
     * Turns calls from any thread into Messages on the main thread, then dispatches each what code
     * to the matching activity callback.
     */
    private class MessageHandler extends Handler {
        public void installAppDataStart()
        {
            Message m = new Message();
            m.what = MSG_INSTALL_APPDATA_STARTED;
            sendMessage(m);
        }
        public void installAppDataDone()
        {
            Message m = new Message();
            m.what = MSG_INSTALL_APPDATA_DONE;
            sendMessage(m);
        }
        public void saveAsStart(int progress)
        {
            Message m = new Message();
            m.what = MSG_SAVE_AS_START;
            m.arg1 = progress;
            sendMessage(m);
        }
        public void saveAsProgress(int progress)
        {
            Message m = new Message();
            m.what = MSG_SAVE_AS_PROGRESS;
            m.arg1 = progress;
            sendMessage(m);
        }
        public void saveAsDone(int progress)
        {
            Message m = new Message();
            m.what = MSG_SAVE_AS_DONE;
            m.arg1 = progress;
            sendMessage(m);
        }
        @Override
        public void handleMessage(Message m)
        {
            switch (m.what) {
            case MSG_INSTALL_APPDATA_STARTED:
                onInstallAppDataStart();
                break;
            case MSG_INSTALL_APPDATA_DONE:
                onInstallAppDataDone();
                break;
            case MSG_SAVE_AS_START:
                onSaveAsStart(m.arg1);
                break;
            case MSG_SAVE_AS_PROGRESS:
                onSaveAsProgress(m.arg1);
                break;
            case MSG_SAVE_AS_DONE:
                onSaveAsDone(m.arg1);
                break;
            }
        }
    }

    /**
     * SQLite store of the last reading position for each path. setupViews opens it on a fresh
     * start and closeFile closes it. The same instance passes to the next activity through
     * KeepedInfo.
     */
    private class History extends SQLiteOpenHelper {
        private static final String TABLE_NAME = "history";
        private static final int MAX_ITEM = 1000;

        private SQLiteDatabase mDatabase = null; 

        History(Context context)
        {
            // The database file takes the table's name and is at schema version 1.
            super(context, TABLE_NAME, null, 1);
        }
        public void onCreate(SQLiteDatabase db)
        {
            try {
                // path is UNIQUE, so INSERT OR REPLACE in addFilePosition keeps one row per
                // document. time holds CURRENT_TIMESTAMP text, which sorts in time order.
                db.execSQL("CREATE TABLE "+TABLE_NAME+" (path TEXT UNIQUE, position FLOAT, time INTEGER);");
            } catch (SQLException e) {
            }
        }
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
        public void open()
        {
            // Must run before getFilePosition or addFilePosition, which use mDatabase directly.
            mDatabase = getWritableDatabase();
        }
        public void close()
        {
            mDatabase.close();
        }
        /**
         * Returns the stored fraction for path, or 0, the start of the document, when no row
         * matches.
         */
        public float getFilePosition(String path)
        {
            float offset = 0;
            String[] columns = {"position"};
            Cursor cursor = mDatabase.query(TABLE_NAME, columns, "path = ?", new String[] { String.valueOf(path) }, null, null, null);
            if (cursor.moveToFirst()) {
                int column = cursor.getColumnIndex("position");
                offset = cursor.getFloat(column);
            }
            cursor.close();
            return offset;
        }
        public void addFilePosition(String path, float position)
        {
            try {
                // Replaces any row for the path, so reopening a document only moves its timestamp
                // forward.
                mDatabase.execSQL("INSERT OR REPLACE INTO "+TABLE_NAME+" VALUES(?, ?, CURRENT_TIMESTAMP);",
                        new Object[] { String.valueOf(path), position });
                // Trims the table to about MAX_ITEM+1 rows: OFFSET 1000 picks the 1001st newest
                // time, and rows strictly older are deleted. With 1005 rows of distinct times, the
                // four oldest go, and rows sharing the cut-off time all stay. With 1000 rows or
                // fewer the subquery yields NULL, the comparison is never true, and nothing is
                // deleted.
                mDatabase.execSQL("DELETE FROM "+TABLE_NAME+" WHERE time < "
                        +"(SELECT time FROM "+TABLE_NAME+" ORDER BY time DESC LIMIT 1 OFFSET "+MAX_ITEM+");");
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Fields are reset before super.onCreate so each instance starts from a known state. The order
     * matters: the expiration check can finish early, and the window feature must be requested
     * before setContentView. setupViews runs after the toasts exist, directly or once the debugger
     * dialog closes, because its callbacks show them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        mHistory = null;
        mPath = null;
        mPathForTitle = null;
        mTempFile = null;
        mPassword = null;
        mInitialPositionFromIntent = -1;
        mIsLocalFile = true;
        mEngineRetained = false;
        mIsPanelVisible = false;
        
        super.onCreate(savedInstanceState);
       
        // Expiration message
        boolean needExpireCheck = getResources().getBoolean(R.bool.build_config_enable_expiration_check);
        // When the build enables the check and the date has passed, a toast explains why and the
        // activity finishes before any view or engine is set up.
        if (needExpireCheck)
        {
            String expirationDate = getString(R.string.expiration_date);
            boolean expired = LordedorLicenseValidator.checkExpired(expirationDate);
            if (expired)
            {
                String msgFormat = getString(R.string.lordedor_viewer_expiration_data_message_format);
                String msgDef = getString(R.string.lordedor_viewer_license_check_date_expired);
                String msg = LordedorLicenseValidator.expiredMessage(expirationDate, msgFormat, msgDef);
                
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                finish();
                
                return;
            }
        }
        
        LayoutInflater inflater = LayoutInflater.from(this);
        // The frame is inflated before the listener is created, because the listener receives it
        // as its content view.
        mFrame = (RelativeLayout)inflater.inflate(R.layout.lordedor_viewer, null, true);

        // Optional activity listener, loaded by the class name from the build config.
        String className = getString(R.string.build_config_activity_listener);
        // An empty name means no listener. Any of the caught reflection failures leaves
        // mHncActivityListener null, and the activity runs without it.
        if(!className.equals("")) {
            try {
                mHncActivityListener =  (IHncActivityListener) Class.forName(className).newInstance();
                
            } catch (InstantiationException e) {
            } catch (IllegalAccessException e) {
            } catch (ClassNotFoundException e) {
            }
            
            if(mHncActivityListener != null) {
                mHncActivityListener.setActivity(this);
                mHncActivityListener.setContentView(mFrame);
                mHncActivityListener.onCreate();
            }
        }
        
        // Preview mode is requested with the PREVIEW intent action
        mIsPreviewMode = getPreviewMode();
        
        // The theme and the action-bar feature must be set before setContentView. The same
        // SDK-and-config test recurs wherever the action bar is used.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && getResources().getBoolean(R.bool.build_config_enable_actionbar)) {
            // Request an action bar
            setTheme(android.R.style.Theme_Holo_Light);
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            setContentView(mFrame);
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            // No title bar
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            setContentView(mFrame);
        }
        
        mPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(
                    SharedPreferences pref, String key)
            {
                onPreferenceChanged(pref, key);
            }
        };

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered so that a fullscreen change made on the preference screen applies at once
        // through onPreferenceChanged; onDestroy unregisters it.
        pref.registerOnSharedPreferenceChangeListener(mPreferenceChangeListener);

        ENABLE_DEBUG = pref.getBoolean("enable_debug", false);
        
        boolean useFullscreen = pref.getBoolean("lordedor_viewer_use_fullscreen", false);
        if (useFullscreen) {
            fullscreen();
        }
        
        setupToasts();
        
        // In debug mode, setupViews waits until the debugger dialog is dismissed.
        if (ENABLE_DEBUG) {
            waitForDebugger();
        } else {
            setupViews();
        }
        
        setRearCallback();
    }
    
    /**
     * Forwards focus changes to the optional listener before the default handling runs.
     */
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if(mHncActivityListener != null) {
            mHncActivityListener.onWindowFocusChanged(hasFocus);
        }
        
        super.onWindowFocusChanged(hasFocus);
    }
    
    /**
     * Looks up a nested Window callback type and its setter by reflection. On a platform without
     * them the lookup throws, and the method returns without having changed anything.
     */
    public void setRearCallback()
    {
        if (getResources().getBoolean(R.bool.build_config_enable_rearcallback)) {
            try {
                Class<?> windowClass = Class.forName("android.view.Window");
                Class rearCallbackClass = Class.forName("android.view.Window$RearCallback");
                Object callBackInstance = createCallbackInstance(rearCallbackClass);
                Method method = windowClass.getMethod("setRearCallback", rearCallbackClass);
                Window window = getWindow();
                method.invoke(window, callBackInstance);
            } catch (Exception e) {
                // Rear callback is not available on this device
            }
        }
    }
    
    /**
     * Builds a dynamic proxy that implements the given callback interface. Each call is routed by
     * method name to the matching rear handler of the engine view, with the arguments passed
     * through, and that handler's return value goes back to the caller. The two long-press calls
     * and any method with an unrecognised name return Boolean false. The view field is read at
     * call time, so events reach whichever view is current.
     */
    public Object createCallbackInstance(Class rearCallbackClass) {
        Object callback = Proxy.newProxyInstance(
                    rearCallbackClass.getClassLoader(),
                    new Class[] { rearCallbackClass },
                    new InvocationHandler() {
            
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    String methodName = method.getName();
                    if (methodName.equals("onRearTouchEvent")) {
                        return mLordedorOfficeView.onRearTouchEvent(args[0]);
                    } else if (methodName.equals("onFlingLeft")) {
                        return mLordedorOfficeView.onRearFlingLeft(args[0], args[1], args[2]);
                    } else if (methodName.equals("onFlingRight")) {
                        return mLordedorOfficeView.onRearFlingRight(args[0], args[1], args[2]);
                    } else if (methodName.equals("onFlingUp")) {
                        return mLordedorOfficeView.onRearFlingUp(args[0], args[1], args[2]);
                    } else if (methodName.equals("onFlingDown")) {
                        return mLordedorOfficeView.onRearFlingDown(args[0], args[1], args[2]);
                    } else if (methodName.equals("onTouchDown")) {
                        return mLordedorOfficeView.onRearTouchDown(args[0]);
                    } else if (methodName.equals("onTouchUp")) {
                        return mLordedorOfficeView.onRearTouchUp(args[0]);
                    } else if (methodName.equals("onDoubleTap")) {
                        return mLordedorOfficeView.onRearDoubleTap(args[0]);
                    } else if (methodName.equals("onScratchEvent")) {
                        return mLordedorOfficeView.onRearScratchEvent(args[0], args[1]);
                    } else if (methodName.equals("onLongPress")) {
                        mLordedorOfficeView.onRearLongPress(args[0]);
                    } else if (methodName.equals("onLongPressWithGyroscope")) {
                        mLordedorOfficeView.onRearLongPressWithGyroscope(args[0]);
                    }
                    
                    return new Boolean(false);
                }
            });
        return callback;
    }
    
    /**
     * True only when the launching intent carries the preview action string. Preview mode replaces
     * the menu with a single attachment item.
     */
    public boolean getPreviewMode()
    {
        Intent intent = getIntent();
        if (intent != null) {
            String strAction = intent.getAction();
            if (strAction != null && strAction.equals("com.tf.intent.action.PREVIEW")) {
                return true;
            }
        }
        return false;
    }
        
    /**
     * Creates the warning toast and the page toast. updatePageToast calls it again once the action
     * bar height is known, which replaces both toasts.
     */
    @SuppressWarnings("deprecation")
    private void setupToasts()
    {
        mWarningToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                
        // set coordinate
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wmanager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wmanager.getDefaultDisplay();
        display.getMetrics(metrics);
        
        int yoffset = 0;
        
        // Offsets of 24, 32 and 48 px for ldpi, mdpi and hdpi all equal 32 dp at their density;
        // any other density leaves 0.
        switch (metrics.densityDpi) {
        case DisplayMetrics.DENSITY_MEDIUM: // mdpi
            yoffset = 32;
            break;
        case DisplayMetrics.DENSITY_HIGH: // hdpi
            yoffset = 48;
            break;
        case DisplayMetrics.DENSITY_LOW: // ldpi
            yoffset = 24;
            break;
        default:
            break;
        }
        
        mPageToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        // With the action bar, the offset is mPageToastYoffset so the toast sits below the bar. It
        // is still 0 on the first call from onCreate.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && getResources().getBoolean(R.bool.build_config_enable_actionbar)) {
            mPageToast.setGravity(Gravity.RIGHT | Gravity.TOP, 0, mPageToastYoffset);
        } else {
            mPageToast.setGravity(Gravity.RIGHT | Gravity.TOP, 0, yoffset);
        }
    }
    
    /**
     * Chooses and loads the native graphics library, builds the engine view and its listeners,
     * then starts a new open or restores a kept engine. It finishes by wiring the find panel and
     * the seek bar. The early returns for refused systems happen before the view exists:
     * mLordedorOfficeView stays null and a dialog that finishes the activity is shown.
     */
    private void setupViews()
    {
        boolean isUseBitmapDraw = false;

        // A custom graphics library is loaded here, and its stub is loaded below under
        // mLordedorGraphicsName. This path, like SDK 23 and up, draws through a bitmap.
        String libName = getString(R.string.build_config_custom_skia_lib);
        if(!libName.equals("")) {
            String stubLibName = getString(R.string.build_config_custom_skia_stub_lib);
            System.loadLibrary(libName);
        
            mLordedorGraphicsName = stubLibName;
            isUseBitmapDraw = true;
        } else {
            // Otherwise the library name follows the SDK level. Levels are checked from newest
            // down, so the first match wins, and only SDK 23 and up also switch to bitmap drawing.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                // Android 6.0 Marshmallow
                mLordedorGraphicsName = "hancomgraphics-tf";
                isUseBitmapDraw = true;
            } else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                // Android 5.0 Lollipop
                mLordedorGraphicsName = "hancomgraphics-5.0";
            } else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                // Android 4.4 KitKat
                if (isLoadKitKatSecondLibrary())
                    mLordedorGraphicsName = "hancomgraphics-4.4.3";
                else
                    mLordedorGraphicsName = "hancomgraphics-4.4";
            } else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
                // Android 4.3 Jelly Bean
                mLordedorGraphicsName = "hancomgraphics-4.3";
            } else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
                // Android 4.2 Jelly Bean
                mLordedorGraphicsName = "hancomgraphics-4.2";
            } else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
                // Android 4.1 Jelly Bean
                mLordedorGraphicsName = "hancomgraphics-4.1";
            } else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
                // Android 4.0 ICE cream sandwich
                mLordedorGraphicsName = "hancomgraphics-4.0";
            } else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                // Android honeycomb
                if (Build.CPU_ABI.contains("x86") || (Build.CPU_ABI.contains("arm") && Build.CPU_ABI2.contains("x86"))) {
                    // Honeycomb is refused on an x86 primary ABI, or on an arm primary ABI with an
                    // x86 secondary ABI. The dialog finishes the activity when dismissed.
                    showDialog(DIALOG_UNSUPPORTED_THIS_SYSTEM);
                    return;
                }
                else
                    mLordedorGraphicsName = "hancomgraphics-3.0";
            } 
            else {
                // Below Honeycomb, FROYO and later check both ABI fields, while older levels check
                // only the primary ABI, before falling back to the 2.3 library.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
                    if (Build.CPU_ABI.contains("x86") || (Build.CPU_ABI.contains("arm") && Build.CPU_ABI2.contains("x86"))) {
                        showDialog(DIALOG_UNSUPPORTED_THIS_SYSTEM);
                        return;
                    }
                } else {
                    if (Build.CPU_ABI.contains("x86")) {
                        showDialog(DIALOG_UNSUPPORTED_THIS_SYSTEM);
                        return;
                    }
                }
                mLordedorGraphicsName = "hancomgraphics-2.3";
            }
        }
        // mLordedorGraphicsName must be set before this load and before openFile, which passes the
        // library file name to the engine.
        System.loadLibrary(mLordedorGraphicsName);
        // Created only after the library load, and before any listener or open uses it.
        mLordedorOfficeView = new LordedorOfficeEngineView(LordedorOfficeViewerActivity.this);
        mLordedorOfficeView.setUseBitmapDraw(isUseBitmapDraw);
        // A single tap toggles both panels together, keeping them in step. It is ignored while the
        // find panel is open.
        mLordedorOfficeView.setOnSingleTapListener(new LordedorOfficeEngineView.OnSingleTapListener() {
            @Override
            public boolean onSingleTab(MotionEvent e) {
                if (!isFindPanelVisible()) {
                    toggleTopPanel();
                    toggleRightPanel();
                }
                return true;
            }
        });
        // Called when the document position moves. With the panels shown it refreshes the page
        // text and seek bar; with them hidden it flashes the page toast instead.
        mLordedorOfficeView.setOnPositionChangeListener(new LordedorOfficeEngineView.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(LordedorOfficeEngineView view) {
                if (mIsPanelVisible) {
                    updateTopPanel();
                    updateRightPanel();
                } else {
                    updatePageToast();
                }
            }
        });
        mLordedorOfficeView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode,
                    KeyEvent event) {
                // Enter on the document view searches the next match while the find panel is shown
                if (mFindPanel.getVisibility() == View.VISIBLE && 
                        event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        new AsyncFindTask().execute( new Integer[] {FIND_DIRECTION_NEXT});
                        mFindEditText.requestFocus();
                    }
                }
                // Returns false even after handling Enter, so the view's own key handling still
                // runs.
                return false;
            }
        });

        // Non-null only when a previous instance returned KeepedInfo from
        // onRetainNonConfigurationInstance, which happens only with a document open.
        Object data = getLastNonConfigurationInstance();
        if (data == null)
        {
            mHistory = new History(this);
            mHistory.open();
            // With DRM enabled, the open waits for the agent activity; onActivityResult starts it
            // once the login check succeeds.
            if(getResources().getBoolean(R.bool.build_config_enable_drm)) {
                // check if drm agent installed otherwise finish activity
                DRMHandler drmHandler = getDrmHandler();
                if (drmHandler != null && drmHandler.isAgentInstalled(this)) {
                    drmHandler.runAgent(this, ACTIVITY_REQUEST_DRM_AGENT_CHECK);
                } else {
                    showToast(R.string.lordedor_viewer_drm_agent_not_installed, Toast.LENGTH_SHORT);
                    finish();
                }
            } else {
                showDialog(DIALOG_LOADING_DOCUMENT);
                startOpenFile();
            }
        }
        else
        {
            // The restored engine already holds the open document, so the view is attached and
            // titled at once and no open task runs. Setting mResult lets onDestroy later save the
            // position.
            KeepedInfo info = (KeepedInfo)data;
            mLordedorOfficeView.restoreEngine(info.engine);
            mHistory = info.history;
            mPath = info.path;
            mPathForTitle = info.title;
            mIsLocalFile = info.isLocalFile;
            mTempFile = info.tempFile;
            mResult = LordedorOfficeEngine.E_NO_ERROR;
            updateContentView();
            updateTitle();
        }
        setupFindPanel();
        
        mSeekBar = (VerticalSeekBar)findViewById(R.id.lordedor_viewer_seekbar);
        // Progress maps to a position fraction in 100000 steps: progress 25000 gives 0.25.
        // updateSeekBar does the reverse.
        mSeekBar.setMax(100000);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                float position = (float)progress/seekbar.getMax();
                mLordedorOfficeView.setPosition(position);
                updateCurrentPageText();
            }
            public void onStartTrackingTouch(SeekBar seekbar) {}
            public void onStopTrackingTouch(SeekBar seekbar) {}
        });
        
        mCurrentPage = (TextView)findViewById(R.id.lordedor_viewer_current_page);
    }
    
    /**
     * Reads the micro number, the third part of the release string. "4.4.3" gives 3 and selects
     * the second library; "4.4.2" gives 2 and does not. A missing part, as in "4.4", or one that is
     * not a number counts as 0.
     */
    private boolean isLoadKitKatSecondLibrary() {
        boolean isLoad = false;
        final String[] release = Build.VERSION.RELEASE.split("\\.");
        final String microText = release.length > 2 ? release[2] : "0";
        int micro = 0;
        try {
            micro = Integer.parseInt(microText);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (micro >= 3) {
            isLoad = true;
        }
        return isLoad;
    }
    
    /**
     * The listener sees every key event first and consumes it by returning true.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mHncActivityListener != null && mHncActivityListener.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * The engine view sees every key-down first. The result then depends on the key, and a null
     * event counts as handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        mLordedorOfficeView.onKeyDown(keyCode, event);
        
        if (event == null) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // The window of SDK 35 no longer turns the search key into onSearchRequested.
            return onSearchRequested();
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
    }
    
    /**
     * After a successful open, each resume clears the loading dialog and any pagination dialog the
     * view shows. removeDialog also drops the cached instance, so the next showDialog builds a
     * fresh one.
     */
    @Override
    public void onResume()
    {
        
        
        if(mHncActivityListener != null) {
            mHncActivityListener.onResume();
        }
        
        super.onResume();
        if (mResult == LordedorOfficeEngine.E_NO_ERROR) {
            removeDialog(DIALOG_LOADING_DOCUMENT);
            mLoadingProgressDialog = null;
            
            if(mLordedorOfficeView != null) {
                mLordedorOfficeView.dismissPaginationDialog();
            }
        }
    }

    @Override
    public void onPause()
    {
        // Cancels both toasts so they do not stay on screen after the activity loses the
        // foreground.
        cancelToast();
        
        if(mHncActivityListener != null) {
            mHncActivityListener.onPause();
        }
        
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        cancelToast();
    }

    /**
     * Teardown runs in order. The thumbnail is saved while the view still holds the document, then
     * a running open is cancelled and the preference listener unregistered. Last, unless the
     * engine moved to a new instance, the position is stored and the file closed.
     */
    @Override
    public void onDestroy()
    {
        cancelToast();
        
        if(mHncActivityListener != null) {
            mHncActivityListener.onDestroy();
        }
        
        // Runs only with a document open and when the build enables thumbnails.
        if (mResult == LordedorOfficeEngine.E_NO_ERROR && getResources().getBoolean(R.bool.build_config_enable_tf_thumbnail)) {
            saveSeltatecThumbnail();
        }

        if (mFileOpenTask != null &&
                mFileOpenTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            mFileOpenTask.cancel(true);
            mFileOpenTask = null;
        }
        
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        pref.unregisterOnSharedPreferenceChangeListener(mPreferenceChangeListener);
        mPreferenceChangeListener = null;
        
        
        // Skipped after onRetainNonConfigurationInstance, which runs before onDestroy on a
        // configuration change, so the kept engine stays open for the next instance.
        if ( ! mEngineRetained )
        {
            if ( mResult == LordedorOfficeEngine.E_NO_ERROR )
            {
                float offset = mLordedorOfficeView.getPosition();
                mHistory.addFilePosition(mPath, offset);
            }

            // The reading position is saved to the history before the engine is closed.
            startCloseFile();
        }
        
        if(mDialog != null) {
            mDialog = null;
        }
        
        super.onDestroy();
    }

    /**
     * Hands the engine, history, title, path, local flag and temp file to the next instance, but
     * only when a document is open. Otherwise it returns null and the next instance opens from
     * scratch. Setting mEngineRetained here keeps onDestroy from closing what was handed over.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        KeepedInfo info;
        if (mResult == LordedorOfficeEngine.E_NO_ERROR)
        {
            info = new KeepedInfo();
            info.engine = mLordedorOfficeView.keepEngine();
            info.history = mHistory;
            info.title = mPathForTitle;
            info.path = mPath;
            info.isLocalFile = mIsLocalFile;
            info.tempFile = mTempFile;
            mEngineRetained = true;
        }
        else
        {
            info = null;
        }
        return info;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Debug mode opens through a delayed runnable on the main thread; otherwise an AsyncTask does
     * the work.
     */
    protected void startOpenFile()
    {
        if (ENABLE_DEBUG) {
            syncOpenFile();
        } else {
            asyncOpenFile();
        }
    }

    /**
     * Debug mode closes directly on the calling thread; otherwise AsyncFileCloseTask runs
     * closeFile in the background.
     */
    protected void startCloseFile()
    {
        if (ENABLE_DEBUG) {
            closeFile();
        } else {
            asyncCloseFile();
        }
    }

    /**
     * Runs one search step off the main thread. The spinner is scheduled 500 ms out, so quick
     * searches finish before it appears; onPostExecute cancels the pending show and dismisses the
     * spinner either way.
     */
    private class AsyncFindTask extends AsyncTask<Integer, Void, Boolean> {
        private final int mProgressDelayTime = 500;

        private ProgressDialog mProgressDlg;
        private Handler mProgressDelayHandler;
        private Runnable mProgressDelayRunnable;

        @Override
        protected void onPreExecute() {
            mProgressDlg = new ProgressDialog(LordedorOfficeViewerActivity.this);
            mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            String searchMsg = getString(R.string.lordedor_viewer_dialog_msg_searching);
            mProgressDlg.setMessage(searchMsg);
            mProgressDlg.setCancelable(false);

            mProgressDelayHandler = new Handler();
            mProgressDelayRunnable = new Runnable() {

                @Override
                public void run() {
                    mProgressDlg.show();
                }
            };

            mProgressDelayHandler.postDelayed(mProgressDelayRunnable, mProgressDelayTime);
        }

        @Override
        protected Boolean doInBackground(Integer... direction) {
            boolean result = false;
            if (direction[0] == FIND_DIRECTION_NEXT) {
                result = findNext();
            } else if (direction[0] == FIND_DIRECTION_PREV) {
                result = findPrev();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // false covers both no match and empty search text, because findNext and findPrev skip
            // empty text.
            if (result == false) {
                showToast(R.string.lordedor_viewer_find_fail, Toast.LENGTH_SHORT);
            }

            mProgressDelayHandler.removeCallbacks(mProgressDelayRunnable);
            mProgressDlg.dismiss();

            // Redraws the view after every search; the page toast appears only when a match was
            // found.
            mLordedorOfficeView.invalidate();

            if (result) {
                updatePageToast();
            }
        }
    }
    protected void asyncOpenFile()
    {
        mFileOpenTask = new AsyncFileOpenTask().execute();
    }

    protected void asyncCloseFile()
    {
        mFileCloseTask = new AsyncFileCloseTask().execute();
    }

    /**
     * Runs openFile in the background and passes itself, so openFile can poll isCancelled and
     * publish install progress. The result lands in mResult on the main thread.
     */
    private class AsyncFileOpenTask extends AsyncTask<Void, Integer, Integer> {
        public void sendMessage(int message)
        {
            // publishProgress delivers the code to onProgressUpdate on the main thread.
            publishProgress(message);
        }
        @Override
        protected Integer doInBackground(Void... arg)
        {
            return openFile(this);
        }
        @Override
        protected void onProgressUpdate(Integer... message)
        {
            if (message.length != 0) {
                switch (message[0]) {
                case MSG_INSTALL_APPDATA_STARTED:
                    onInstallAppDataStart();
                    break;
                case MSG_INSTALL_APPDATA_DONE:
                    onInstallAppDataDone();
                    break;
                }
            }
        }
        @Override
        protected void onPostExecute(Integer result)
        {
            // mFileOpenTask is cleared only after the result is handled, and that re-enables Back
            // in onBackPressed.
            mResult = result;
            updateOpenResult();
            mFileOpenTask = null;
        }
    }

    /**
     * Runs closeFile in the background; nothing is reported back to the activity.
     */
    private class AsyncFileCloseTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... arg)
        {
            return closeFile();
        }
        @Override
        protected void onProgressUpdate(Integer... message)
        {
        }
        @Override
        protected void onPostExecute(Integer result)
        {
        }
    }

    /**
     * Shows the loading dialog, then opens in a runnable posted 200 ms later. openFile(null) runs
     * without cancellation checks or progress messages.
     */
    protected void syncOpenFile()
    {
        showDialog(DIALOG_LOADING_DOCUMENT);
        mHandler.postDelayed(
            new Runnable()
            {
                @Override
                public void run()
                {
                    mResult = openFile(null);
                    dismissDialog(DIALOG_LOADING_DOCUMENT);
                    mLoadingProgressDialog = null;
                    updateOpenResult();
                }
            }, 200);
    }

    /**
     * Loads the engine's native code, then shows the wait dialog; dismissing it continues with
     * setupViews.
     */
    protected void waitForDebugger()
    {
        LordedorOfficeEngine.loadJni();

        showDialog(DIALOG_WAIT_FOR_DEBUGGER);
    }

    /**
     * Returns an engine result code, or 1 when the task was cancelled. The install-and-locate
     * block runs only while mPath is null, so a retry after the password dialog reuses the path
     * from the first attempt and goes straight to positioning and opening. With a null task there
     * are no cancellation checks or progress messages.
     */
    protected int openFile(AsyncFileOpenTask task)
    {
        Resources resources = getResources();
        // Engine data and the tmp folder for streamed copies both live under the app's private
        // files directory.
        File resourceStorage = getFilesDir();

        if (mPath == null)
        {
            String lordedorGraphicsName = null;
            try
            {
                // Cancellation is polled between slow steps: before the install, before and after
                // the engine starts, on each copy block, and before the open.
                if (task != null && task.isCancelled()) {
                    return 1;
                }

                InputStream timeStamp = resources.openRawResource(R.raw.hancomviewer_timestamp);
                // The bundled timestamp decides whether the engine data in the files directory
                // must be installed. The loading dialog text switches to the install message and
                // back around this step.
                if (LordedorOfficeEngine.needAppDataUpdate(timeStamp, resourceStorage))
                {
                    if (task != null) {
                        task.sendMessage(MSG_INSTALL_APPDATA_STARTED);
                    }
                    InputStream appData = resources.openRawResource(R.raw.hancomviewer_enginedata);
                    timeStamp.close();
                    // A fresh timestamp stream is opened for the install rather than reusing the
                    // one given to the check.
                    timeStamp = resources.openRawResource(R.raw.hancomviewer_timestamp);
                    LordedorOfficeEngine.installAppData(appData, timeStamp, resourceStorage);
                    appData.close();
                    if (task != null) {
                        task.sendMessage(MSG_INSTALL_APPDATA_DONE);
                    }
                }
                timeStamp.close();

                if (task != null && task.isCancelled()) {
                    return 1;
                }
                
                // The engine takes the full file name: a library name x becomes libx.so, matching
                // the name System.loadLibrary loaded.
                lordedorGraphicsName = "lib" + mLordedorGraphicsName + ".so";
                LordedorOfficeEngine.start(resourceStorage, lordedorGraphicsName);
                if (task != null && task.isCancelled()) {
                    return 1;
                }

                Intent intent = getIntent();
                Uri uri = intent.getData();
                if ( uri != null )
                {
                    // file URIs open in place. Any other scheme is copied to a temp file, because
                    // the engine opens by path.
                    if (uri.getScheme().equals("file"))
                    {
                        mPath = uri.getPath();
                        mPathForTitle = new File(mPath).getName();

                        if (intent.hasExtra("offset"))
                        {
                            // Read as a zero-based page index, which openFile later prefers over
                            // the stored position.
                            mInitialPositionFromIntent = intent.getIntExtra("offset", -1);
                        }
                    }
                    else
                    {
                        File tmpDir = new File(resourceStorage, "hnc/tmp");
                        String prefix = uri.toString().replace('/', '.') + '-';
                        String suffix = getSuffix();
                        File tmpFile = File.createTempFile(prefix, suffix, tmpDir);
                        mTempFile = tmpFile;
                        InputStream in  = getContentResolver().openInputStream(uri);
                        OutputStream out = new FileOutputStream(tmpFile);
                        byte[] buf = new byte[8192];
                        int n = in.read(buf);
                        // read returns -1 at end of stream; the loop also stops on a zero-length
                        // read.
                        while (n > 0)
                        {
                            if (task != null && task.isCancelled()) {
                                in.close();
                                out.close();
                                return 1;
                            }

                            out.write(buf, 0, n);
                            n = in.read(buf);
                        }
                        in.close();
                        out.close();
                        // A null title makes updateTitle show the app name, and a false
                        // mIsLocalFile hides the bookmark item.
                        mPathForTitle = null;
                        mPath = tmpFile.getAbsolutePath();
                        mIsLocalFile = false;
                    }
                }
            }
            catch (IOException e)
            {
                // IO errors are logged and other exceptions dropped. Either way, execution
                // continues to positioning and opening with whatever mPath holds.
                Log.w("lordedor", "openFile", e);
            }
            catch (Exception e)
            {
            }
        }

        if (task != null && task.isCancelled()) {
            return 1;
        }

        // The position is set before the open, and a page from the intent wins over the history
        // fraction.
        if (mInitialPositionFromIntent >= 0)
        {
            Log.d(TAG, "initial position: " + mInitialPositionFromIntent);
            mLordedorOfficeView.setCurrentPage(mInitialPositionFromIntent);
        }
        else
        {
            // A path that was never stored yields 0 here, so the document starts at its beginning.
            float position = mHistory.getFilePosition(mPath);
            mLordedorOfficeView.setPosition(position);
        }
        
        int openResult;
        
        // With DRM enabled, openDrmFile may swap mPath for a decrypted temp copy before the open.
        if(getResources().getBoolean(R.bool.build_config_enable_drm)) {
            openResult = openDrmFile(task);
        } else {
            openResult = mLordedorOfficeView.open(mPath, mPassword);
        }
        
        return openResult;
    }

    /**
     * Releases resources in order: history database, engine view, then the engine itself, before
     * clearing the fields and deleting the temp copy. Outside debug mode it runs on a background
     * thread. It always returns 0.
     */
    private int closeFile()
    {
        if (mHistory != null) {
            mHistory.close();
        }
        if (mLordedorOfficeView != null) {
            mLordedorOfficeView.close();
            mLordedorOfficeView.destroy();
        }
        // The engine is finished only after the view has closed and destroyed its document.
        LordedorOfficeEngine.finish();
        mLordedorOfficeView = null;
        mPath = null;
        mHistory = null;
        if (mTempFile != null)
        {
            try
            {
                // A failed delete is ignored, and the temp file then stays in the tmp folder.
                mTempFile.delete();
            }
            catch (Exception e)
            {
            }
        }
        return 0;
    }
    
    /**
     * Only files the handler recognises as DRM, with a logged-in user, are decrypted; all others
     * open from mPath directly. Decryption writes into a temp file under files/hnc/tmp and
     * switches mPath to it. The open count is decreased once the decrypt returns.
     */
    protected int openDrmFile(AsyncFileOpenTask task)
    {
        int result;
        DRMHandler drmHandler = getDrmHandler();
        if (drmHandler.isDRMFile(mPath) && drmHandler.isLoggedIn()) {
            // Preset so that a DRMException returns ERROR_DRM_OPEN_EXCEPTION, which
            // updateOpenResult maps to its own message.
            result = ERROR_DRM_OPEN_EXCEPTION;
            
            try {
                DRMFile drmFile = drmHandler.createDRMFile(mPath);
                
                File resourceStorage = getFilesDir();
                File tmpDir = new File(resourceStorage, "hnc/tmp");
                // For /d/a.txt the prefix is .d.a.txt- and getSuffix gives .txt, so the temp copy
                // keeps the original extension.
                String prefix = mPath.replace('/', '.') + '-';
                String suffix = getSuffix(mPath);
                mTempFile = File.createTempFile(prefix, suffix, tmpDir);
                mPath = mTempFile.getCanonicalPath();
                
                drmFile.decryptTo(mPath);
                drmFile.decreaseOpenCount();
                
            } catch (DRMException e) {
                return result;
            } catch (IOException e) {
                
            }
        }
        
        // Reached after a successful decrypt, for non-DRM files, and after an IOException, in
        // which case mPath holds whatever value it had reached by then.
        result = mLordedorOfficeView.open(mPath, mPassword);
        
        return result;
    }
    

    /**
     * Has three outcomes: success attaches the view; a first password demand shows the password
     * dialog; anything else finishes with a toast naming the cause. A second E_NEED_PASSWORD after
     * a password was typed falls into the last branch and reads as a wrong password.
     */
    protected void updateOpenResult()
    {
        if (mResult == LordedorOfficeEngine.E_NO_ERROR)
        {
            updateContentView();
            updateTitle();
            onOpenFile();
            // The action bar built the menu before the open knew whether the file is local.
            invalidateOptionsMenu();
        }
        else if (mPassword == null && mResult == LordedorOfficeEngine.E_NEED_PASSWORD)
        {
            showDialog(DIALOG_PASSWORD);
        }
        else
        {
            finish();

            String msg = getResources().getString(R.string.lordedor_viewer_cant_open_file);
            // Codes not listed below keep the unknown-error text; the toast is the can't-open text
            // followed by this cause.
            int msgid = R.string.lordedor_viewer_unknown_error;
            if (mResult == LordedorOfficeEngine.E_FILE_NOT_FOUND) {
                msgid = R.string.lordedor_viewer_file_not_found;
            } else if (mResult == LordedorOfficeEngine.E_FILE_IO) {
                msgid = R.string.lordedor_viewer_read_error;
            } else if (mResult == LordedorOfficeEngine.E_UNKNOWN_FORMAT) {
                msgid = R.string.lordedor_viewer_unknown_format;
            } else if (mResult == LordedorOfficeEngine.E_WRONG_PASSWORD) {
                msgid = R.string.lordedor_viewer_wrong_password;
            } else if (mResult == LordedorOfficeEngine.E_HAS_DIGITAL_SIGNATURE) {
                msgid = R.string.lordedor_viewer_has_digital_signature;
            } else if (mResult == LordedorOfficeEngine.E_HAS_DRM) {
                msgid = R.string.lordedor_viewer_has_drm;
            } else if (mResult == LordedorOfficeEngine.E_HAS_CERT_DRM) {
                msgid = R.string.lordedor_viewer_has_drm;
            } else if (mResult == LordedorOfficeEngine.E_NEED_PASSWORD) {
                msgid = R.string.lordedor_viewer_wrong_password;
            } else if (mResult == LordedorOfficeEngine.E_HWPML_IS_NOT_SUPPORTED) {
                msgid = R.string.lordedor_viewer_hwpml_is_not_supported;
            } else if (mResult == ERROR_DRM_OPEN_EXCEPTION) {
                msgid = R.string.lordedor_viewer_drm_open_exception;
            } else if (mResult == ERROR_DRM_OPEN_COUNT_EXCEEDED) {
                msgid = R.string.lordedor_viewer_drm_open_count_exceeded;
            } else if (mResult == ERROR_DRM_PRINT_COUNT_EXCEEDED) {
                msgid = R.string.lordedor_viewer_drm_print_count_exceeded;
            } else if (mResult == ERROR_DRM_LICENSE_EXPIRED) {
                msgid = R.string.lordedor_viewer_drm_license_expired;
            }
            
            msg += getResources().getString(msgid);

            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inserts the engine view at index 0 of the viewer layout with weight 1, so it takes the space
     * the other children leave. It must run only once per view, because adding a view that already
     * has a parent throws.
     */
    private void updateContentView()
    {
        LinearLayout layout = (LinearLayout)findViewById(R.id.lordedor_viewer);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        params.weight = 1;
        layout.addView(mLordedorOfficeView, 0, params);
        removeDialog(DIALOG_LOADING_DOCUMENT);
        mLoadingProgressDialog = null;
    }

    /**
     * Sets the in-layout title bar and, when the action bar is in use, the action bar title as
     * well.
     */
    private void updateTitle()
    {
        String title;
        if (mPathForTitle != null)
        {
            title = mPathForTitle;
        }
        else
        {
            title = getString(R.string.app_name);
        }
        TextView text = (TextView)findViewById(R.id.lordedor_viewer_title_bar);
        text.setText(title);
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && getResources().getBoolean(R.bool.build_config_enable_actionbar)) {
        	getActionBar().setTitle(title);
        }
    }

    /**
     * Inverse of the seek listener: position 0.25 with max 100000 gives progress 25000. Nothing
     * happens when no view exists.
     */
    protected void updateSeekBar()
    {
        if (mLordedorOfficeView != null) {
            int progress = (int)(mSeekBar.getMax() * mLordedorOfficeView.getPosition());
            mSeekBar.setProgress(progress);
        }
    }
    
    protected void updateCurrentPageText()
    {
        if (mLordedorOfficeView != null) {
            int current = mLordedorOfficeView.getCurrentPage();
            int npages = mLordedorOfficeView.getNumberOfPages();
            String s = getCurrentPageString(current, npages);
            mCurrentPage.setText(s);
        }
    }
    
    protected void updateRightPanel()
    {
    	updateSeekBar();
    }
    
    protected void updateTopPanel()
    {
        updateCurrentPageText();
    }
    
    /**
     * Page numbers are shown one-based. Until pagination finishes, only the current page appears,
     * padded with spaces, as ' 3 '. The flag is checked after formatting, so the call that first
     * sees pagination done still gives that form; later calls give '3 / 12' for current index 2 of
     * 12 pages.
     */
    protected String getCurrentPageString(int current, int npages)
    {
        String pageString;
        if (mIsFinishViewPagination) {
            pageString = String.format("%d / %d", current+1, npages);
        } else {
            pageString =  String.format(" %d ", current+1);
            mIsFinishViewPagination = mLordedorOfficeView.isFinishPagination();
        }
        return pageString;
    }
    
    /**
     * Shows the page toast, which replaces the panels' page text while the panels are hidden.
     */
    protected void updatePageToast()
    {
        int current = mLordedorOfficeView.getCurrentPage();
        int npages = mLordedorOfficeView.getNumberOfPages();
        
        // execute setupToasts() if ActionBar height is zero due to the timing issues.  
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && getResources().getBoolean(R.bool.build_config_enable_actionbar) && mPageToastYoffset == 0) {
            // A zero height leaves the check armed for the next call; once a height is read, the
            // toasts are rebuilt once.
            mPageToastYoffset = getActionBar().getHeight();
            setupToasts();
        }
        
        String s = getCurrentPageString(current, npages);
        mPageToast.setText(s);
        mPageToast.show();
    }
    
    protected void cancelToast()
    {
        if (mWarningToast != null) {
            mWarningToast.cancel();
        }
        if (mPageToast != null) {
            mPageToast.cancel();
        }
    }

    /**
     * Suffix for temp copies of streamed content; it is empty here, and the method is protected so
     * it can be overridden.
     */
    protected String getSuffix()
    {
        return "";
    }
    /**
     * MIME type that sendFile puts on the share intent.
     */
    protected String getMimeType()
    {
        return "*/*";
    }

    /**
     * showDialog calls this the first time each id is shown, and the result is reused until
     * removeDialog. mDialog keeps the last alert dialog built, so onBackPressed can dismiss it.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog ret = null;

        switch (id)
        {
        case DIALOG_PASSWORD:
        {
            LayoutInflater factory = LayoutInflater.from(this);
            final View view = factory.inflate(R.layout.lordedor_viewer_password_dialog, null);
            final View edit = view.findViewById(R.id.lordedor_viewer_password_dialog_edit);
            // Arms the keyboard to open 400 ms after the password field gains focus.
            showSoftInputDelayed(edit);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.lordedor_viewer_password_dialog_title);
            builder.setView(view);
            builder.setPositiveButton(R.string.lordedor_viewer_alert_dialog_ok,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            TextView t = (TextView)view.findViewById(R.id.lordedor_viewer_password_dialog_edit);
                            // Retries with the typed password; openFile skips locating the file
                            // because mPath is already set.
                            mPassword = t.getText().toString();
                            startOpenFile();
                        }
                    }
                    );
            builder.setNegativeButton(R.string.lordedor_viewer_alert_dialog_cancel,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    }
                    );
            // The negative button and Back both end in finish, since no document is open.
            builder.setOnCancelListener(
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            finish();
                        }
                    }
                    );
            mDialog = builder.create();
            
            ret = mDialog;
            
            break;
        }
        case DIALOG_ZOOM:
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.lordedor_viewer_zoom_dialog_title);
            builder.setItems(R.array.lordedor_viewer_zoom_dialog_items,
                    new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Items look like '150%': the sign is stripped and the number divided
                            // by 100, giving scale 1.5.
                            String[] items = getResources().getStringArray(R.array.lordedor_viewer_zoom_dialog_items);
                            String s = items[which].replace("%", "");
                            float value = Float.valueOf(s)/100;
                            mLordedorOfficeView.setScale(value);
                        }
                    });
            
            mDialog = builder.create();
            
            ret = mDialog;
            
            break;
        }
        
        case DIALOG_SAVE_AS_PROGRESS:
            mSaveAsProgressDialog = new ProgressDialog(this);
            mSaveAsProgressDialog.setTitle(R.string.lordedor_viewer_dialog_title_save_as_progress);
            mSaveAsProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mSaveAsProgressDialog.setMax(100);
            // The cancel button triggers the cancel listener, which stops the copy thread.
            mSaveAsProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                    getText(R.string.lordedor_viewer_alert_dialog_cancel),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    }
                    );
            mSaveAsProgressDialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            onSaveAsCanceled();
                        }
                    }
                    );
            ret = mSaveAsProgressDialog;
            break;
            
        case DIALOG_WAIT_FOR_DEBUGGER:
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Waiting for a debugger");
            builder.setNeutralButton("Continue",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
            mDialog = builder.create();
            // Dismissing this dialog, by button or Back, continues startup with setupViews.
            mDialog.setOnDismissListener(
                    new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            setupViews();
                        }
                    });
            ret = mDialog;
            break;
        }
        case DIALOG_INSTALL_PROGRESS:
            ret = new ProgressDialog(this);
            ((ProgressDialog)ret).setMessage(getString(R.string.lordedor_viewer_dialog_msg_install_appdata));
            ((ProgressDialog)ret).setProgressStyle(ProgressDialog.STYLE_SPINNER);
            ((ProgressDialog)ret).setIndeterminate(true);
            ((ProgressDialog)ret).setCancelable(false);
            break;
            
        case DIALOG_LOADING_DOCUMENT:
            // Kept in a field so install progress can swap its message. It is not cancelable, so
            // only code dismisses it.
            mLoadingProgressDialog = new ProgressDialog(this);
            mLoadingProgressDialog.setMessage(getString(R.string.lordedor_viewer_dialog_msg_loading_document));
            mLoadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mLoadingProgressDialog.setIndeterminate(true);
            mLoadingProgressDialog.setCancelable(false);
            ret = mLoadingProgressDialog;
            break;
            
        case DIALOG_UNABLE_THIS_VERSION:
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getApplicationContext().getString(R.string.lordedor_viewer_dialog_msg_info_title));
            builder.setMessage(getApplicationContext().getString(R.string.lordedor_viewer_dialog_msg_unable_this_version_message));
            builder.setNeutralButton(
                getApplicationContext().getString(R.string.lordedor_viewer_alert_dialog_ok),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
            mDialog = builder.create();
            // Dismissing this notice finishes the activity.
            mDialog.setOnDismissListener(
                    new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            finish();
                        }
                    });
            ret = mDialog;
        }
        break;
        case DIALOG_UNSUPPORTED_THIS_SYSTEM:
        {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getApplicationContext().getString(R.string.lordedor_viewer_dialog_msg_info_title));
            builder.setMessage(getApplicationContext().getString(R.string.lordedor_viewer_dialog_msg_unsupported_this_system_message));
            builder.setNeutralButton(
                getApplicationContext().getString(R.string.lordedor_viewer_alert_dialog_ok),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
            mDialog = builder.create();
            // Shown from setupViews on refused systems; dismissing it ends the activity.
            mDialog.setOnDismissListener(
                    new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            finish();
                        }
                    });
            ret = mDialog;
        }
        break;
        }
        
        return ret;
    }

    /**
     * Runs on every showDialog, including the first, so a save-as thread set by saveAs starts as
     * soon as its dialog is shown.
     */
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        if (id == DIALOG_SAVE_AS_PROGRESS)
        {
            onSaveAsShowed();
        }
    }
    
    /**
     * Preview mode shows only the attachment item, pinned to the action bar on Honeycomb and up,
     * and hides the default group. Otherwise visibility follows the build flags and whether the
     * file is local. updateOpenResult calls invalidateOptionsMenu, so this runs again once
     * mIsLocalFile is known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_lordedor_office, menu);
        
        if (mIsPreviewMode) {
            menu.findItem(R.id.lordedor_viewer_menu_content_attachment).setVisible(true);
            
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                menu.findItem(R.id.lordedor_viewer_menu_content_attachment).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            
            menu.setGroupVisible(R.id.menu_default_group, false);

        } else {
            if (mIsLocalFile) {
                MenuItem item = menu.findItem(R.id.lordedor_viewer_menu_save_as);
                item.setVisible(false);
            }
            
            if (getResources().getBoolean(R.bool.build_config_enable_actionbar)) {
                menu.findItem(R.id.lordedor_viewer_menu_zoom_out).setVisible(true);
                menu.findItem(R.id.lordedor_viewer_menu_zoom_out).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.lordedor_viewer_menu_zoom_in).setVisible(true);
                menu.findItem(R.id.lordedor_viewer_menu_zoom_in).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menu.findItem(R.id.lordedor_viewer_menu_search).setVisible(true);
                menu.findItem(R.id.lordedor_viewer_menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            
            if (!getResources().getBoolean(R.bool.build_config_enable_add_bookmark)) {
                menu.findItem(R.id.lordedor_viewer_menu_add_bookmark).setVisible(false);
            }
            
            // Hidden for temp copies of streamed content, in addition to builds that turn
            // bookmarks off.
            if (!mIsLocalFile) {
                menu.findItem(R.id.lordedor_viewer_menu_add_bookmark).setVisible(false);
            }
            
            // These menu items are always hidden
            menu.findItem(R.id.lordedor_viewer_menu_send).setVisible(false);
            menu.findItem(R.id.lordedor_viewer_menu_save_as).setVisible(false);
            menu.findItem(R.id.lordedor_viewer_menu_properties).setVisible(false);
            
            if (getResources().getBoolean(R.bool.build_config_enable_about)) {
                menu.findItem(R.id.lordedor_viewer_menu_about).setVisible(true);
            }
        }
        
        return true;
    }

    
    /**
     * Zoom steps by 0.25 between 0.5 and 5.0. Zoom out needs at least 0.75, which becomes 0.5;
     * zoom in needs at most 4.75, which becomes 5.0. Unknown items return false so the framework
     * can handle them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int item_id = item.getItemId();
        
        if (item_id == R.id.lordedor_viewer_menu_zoom_out) {
            float scale = mLordedorOfficeView.getScale();
            if (scale >= 0.75f) {
                mLordedorOfficeView.setScale(scale - 0.25f);
            }
            
        } else if (item_id == R.id.lordedor_viewer_menu_zoom_in) {
            float scale = mLordedorOfficeView.getScale();
            if (scale <= 4.75f) {
                mLordedorOfficeView.setScale(scale + 0.25f);
            }
            
        } else if (item_id == R.id.lordedor_viewer_menu_search) {
            showFindPanel();
            
        }
        
        else if (item_id == R.id.lordedor_viewer_menu_zoom) {
            showDialog(DIALOG_ZOOM);
        }  else if (item_id == R.id.lordedor_viewer_menu_find) {
            showFindPanel();
        } else if (item_id == R.id.lordedor_viewer_menu_add_bookmark) {
            if (mIsLocalFile) {
                addBookmark();
            }
        } else if (item_id == R.id.lordedor_viewer_menu_send) {
            sendFile();
        } else if (item_id == R.id.lordedor_viewer_menu_save_as) {
            saveAsFile();
        } else if (item_id == R.id.lordedor_viewer_menu_preference) {
            showPreferences();
        } else if (item_id == R.id.lordedor_viewer_menu_properties) {
            showProperties();
        } else if (item_id == R.id.lordedor_viewer_menu_about) {
            showAbout();
        } else if ( item_id == android.R.id.home ) {
            finish();
        } else if ( item_id == R.id.lordedor_viewer_menu_content_attachment ) {
            // Returns the launching intent unchanged as an OK result; this is how preview mode
            // confirms the attachment.
            setResult(RESULT_OK, getIntent());
            finish();
        }
        
        else {
            ret = false;
        }
        
        return ret;
    }
         
    /**
     * Wires the search field and buttons. Each of them starts an AsyncFindTask, so every press is
     * one step to the next or previous match.
     */
    private void setupFindPanel()
    {
        mFindPanel = (LinearLayout)findViewById(R.id.lordedor_viewer_find_panel);
        
        mFindEditText = (EditText)findViewById(R.id.lordedor_viewer_edit_find);
        mFindEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = true;
                
                // The action id is masked first, because the editor may add flag bits to it.
                if((actionId & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEARCH) {
                    new AsyncFindTask().execute( new Integer[] { FIND_DIRECTION_NEXT});
                    hideSoftInput(v);
                } else if (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // when a hardware keyboard Enter key is down
                    new AsyncFindTask().execute( new Integer[] { FIND_DIRECTION_NEXT});
                    hideSoftInput(v);
                } else {
                    ret = false;
                }
                return ret;
            }
        });
        showSoftInputDelayed(mFindEditText);
        mFindPrevButton = (ImageView)findViewById(R.id.lordedor_viewer_button_find_prev);
        mFindPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncFindTask().execute( new Integer[] { FIND_DIRECTION_PREV});
            }
        });
        
        mFindNextButton = (ImageView)findViewById(R.id.lordedor_viewer_button_find_next);
        mFindNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AsyncFindTask().execute( new Integer[] { FIND_DIRECTION_NEXT});
            }
        });
        
        mFindCancelButton = (ImageView)findViewById(R.id.lordedor_viewer_button_find_finish);
        mFindCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findCancel();
            }
        });
    }
    
    /**
     * The panel's visibility is the only record of whether search is active.
     */
    private boolean isFindPanelVisible()
    {
        return mFindPanel.getVisibility() == View.VISIBLE;
    }
    
    /**
     * Hides the panels if they are shown, so the find panel and the panels are not open together;
     * the single-tap listener keeps that rule from the other side.
     */
    private void showFindPanel()
    {
        mFindPanel.setVisibility(View.VISIBLE);
        mFindEditText.requestFocus();
        mFindEditText.selectAll();
        
        if (mIsPanelVisible) {
            toggleTopPanel();
            toggleRightPanel();
        }
    }
    
    private void hideFindPanel()
    {
        mFindPanel.setVisibility(View.GONE);
    }
    
    /**
     * Shares the launching intent's URI rather than mPath, so a temp or decrypted copy is not what
     * gets sent.
     */
    private void sendFile()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri = getIntent().getData();
        intent.setType(getMimeType());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, getString(R.string.lordedor_viewer_menu_send)));
    }
    
    private void saveAsFile()
    {
    }

    /**
     * Changes made there reach this activity through the preference listener registered in
     * onCreate.
     */
    private void showPreferences()
    {
        Intent intent = new Intent(this, HwpViewerPreferenceActivity.class);
        startActivity(intent);
    }
    
    private void showProperties()
    {
    }

    private void showAbout()
    {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    protected void addBookmark()
    {
    }
    
    protected void onOpenFile()
    {
    }

    /**
     * Only the fullscreen key is handled, and it toggles the window flag at once.
     */
    protected void onPreferenceChanged(SharedPreferences pref, String key)
    {
        if (key.equals("lordedor_viewer_use_fullscreen"))
        {
            if (pref.getBoolean(key, false)) {
                fullscreen();
            } else {
                unfullscreen();
            }
        }
    }
    
    /**
     * Both install callbacks run on the main thread, from AsyncTask progress or MessageHandler,
     * and do nothing without a loading dialog.
     */
    protected void onInstallAppDataStart()
    {
        if (mLoadingProgressDialog != null) {
            mLoadingProgressDialog.setMessage(getString(R.string.lordedor_viewer_dialog_msg_install_appdata));
        }
    }
    
    protected void onInstallAppDataDone()
    {
        if (mLoadingProgressDialog != null) {
            mLoadingProgressDialog.setMessage(getString(R.string.lordedor_viewer_dialog_msg_loading_document));
        }
    }
    
    protected void onSaveAsStart(int progress)
    {
        if (mSaveAsProgressDialog != null) {
            mSaveAsProgressDialog.setProgress(progress);
        }
    }
    
    protected void onSaveAsProgress(int progress)
    {
        if (mSaveAsProgressDialog != null) {
            mSaveAsProgressDialog.setProgress(progress);
        }
    }
    
    /**
     * Sets the final value, closes the dialog, and clears both the dialog and thread references.
     */
    protected void onSaveAsDone(int progress)
    {
        if (mSaveAsProgressDialog != null) {
            mSaveAsProgressDialog.setProgress(progress);
            mSaveAsProgressDialog.dismiss();
            mSaveAsProgressDialog = null;
        }
        mSaveAsThread = null;
    }
    
    /**
     * Starts the copy exactly when its progress dialog is prepared for display.
     */
    protected void onSaveAsShowed()
    {
        if (mSaveAsThread != null) {
            mSaveAsThread.start();
        }
    }

    /**
     * Signals the worker, which deletes the partial file after its next block, and drops the
     * reference.
     */
    protected void onSaveAsCanceled()
    {
        if (mSaveAsThread != null) {
            mSaveAsThread.cancel();
            mSaveAsThread = null;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	
    	// The DRM branch answers the agent launched in setupViews: a logged-in user lets the open
    	// start with its loading dialog; otherwise the activity closes with a toast.
    	switch (requestCode) {
    	case ACTIVITY_REQUEST_SAVE_AS:
    		break;

    	case ACTIVITY_REQUEST_DRM_AGENT_CHECK:
    	    DRMHandler drmHandler = getDrmHandler();
    	    if (drmHandler != null && drmHandler.isLoggedIn()) {
    	        showDialog(DIALOG_LOADING_DOCUMENT);
                startOpenFile();
    	    } else {
                showToast(R.string.lordedor_viewer_drm_login_failed, Toast.LENGTH_SHORT);
                finish();
    	    }
    	    break;
    	}
    }

    /**
     * mSaveAsThread must be set before showDialog, because onPrepareDialog starts it. The progress
     * dialog exists once showDialog returns, so its message is set afterwards.
     */
    private void saveAs(String dest, String src)
    {
        mSaveAsThread = new SaveAsThread(dest, src, mMessageHandler);
        showDialog(DIALOG_SAVE_AS_PROGRESS);
        File destFile = new File(dest);
        mSaveAsProgressDialog.setMessage(destFile.getName());
    }

    /**
     * Back closes the innermost layer first: an open dialog, then the find panel, then the panels,
     * and only then leaves. While an open task runs, it does nothing.
     */
    @Override
    public void onBackPressed()
    {
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
            
            if(mFrame != null) {
                mFrame.requestFocus();
            }
        }
        else if (isFindPanelVisible())
        {
            findCancel();
            
            if(mFrame != null) {
                mFrame.requestFocus();
            }
        }
        else if (mIsPanelVisible)
        {
            toggleTopPanel();
            toggleRightPanel();
            if(mFrame != null) {
                mFrame.requestFocus();
            }
        }
        else if (mFileOpenTask == null)
        {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSearchRequested() {
    	showFindPanel();
    	return true;
    }
    
    
    /**
     * Differs from findNext only in the second find argument. Empty text or a missing view gives
     * false without searching.
     */
    private boolean findPrev()
    {
        boolean res = false;
        if (mLordedorOfficeView != null)
        {
            String s = mFindEditText.getText().toString();
            if (s.length() > 0)
            {
                res = mLordedorOfficeView.find(s, true, false, true);
            }
        }
        return res;
    }
    
    /**
     * Reads the current search text and asks the view for the next match; gives false without
     * searching when the text is empty or no view exists.
     */
    private boolean findNext()
    {
        boolean res = false;
        if (mLordedorOfficeView != null)
        {
            String s = mFindEditText.getText().toString();
            if (s.length() > 0)
            {
                res = mLordedorOfficeView.find(s, false, false, true);
            }
        }
        return res;
    }

    /**
     * Both caret helpers return false when no view exists; the begin helper passes false to
     * moveCaretPos and the end helper passes true.
     */
    private boolean moveCaretToBegin()
    {
        boolean res = false;
        if (mLordedorOfficeView != null)
        {
            res = mLordedorOfficeView.moveCaretPos(false);
        }
        return res;
    }

    private boolean moveCaretToEnd()
    {
        boolean res = false;
        if (mLordedorOfficeView != null)
        {
            res = mLordedorOfficeView.moveCaretPos(true);
        }
        return res;
    }
    
    /**
     * Clears the engine's search state, closes the keyboard and hides the panel.
     */
    private void findCancel()
    {
        if(mLordedorOfficeView != null) {
            mLordedorOfficeView.findCancel();
        }
        hideSoftInput(mFindEditText);
        hideFindPanel();
    }
    
    private void fullscreen()
    {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
    private void unfullscreen()
    {
        // The mask clears only the fullscreen bit and leaves the other window flags untouched.
        getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Flips the top panel with an animation and sets mIsPanelVisible from its new state. The
     * right-panel toggle does the same, and callers always toggle both, so the flag matches both
     * panels.
     */
    private void toggleTopPanel()
    {
        ViewGroup layout = (ViewGroup)findViewById(R.id.lordedor_viewer_top_panel);
        int visibility = layout.getVisibility();
        if (visibility != View.VISIBLE)
        {
            onShowTopPanel();
            Animation a = AnimationUtils.loadAnimation(this, R.anim.lordedor_viewer_panel_show);
            layout.startAnimation(a);
            layout.setVisibility(View.VISIBLE);
            mIsPanelVisible = true;
        } else {
            Animation a = AnimationUtils.loadAnimation(this, R.anim.lordedor_viewer_top_panel_hide);
            layout.startAnimation(a);
            layout.setVisibility(View.GONE);
            mIsPanelVisible = false;
        }
    }

    private void toggleRightPanel()
    {
        ViewGroup layout = (ViewGroup)findViewById(R.id.lordedor_viewer_right_panel);
        int visibility = layout.getVisibility();
        if (visibility != View.VISIBLE)
        {
            onShowRightPanel();
            Animation a = AnimationUtils.loadAnimation(this, R.anim.lordedor_viewer_panel_show);
            layout.startAnimation(a);
            layout.setVisibility(View.VISIBLE);
            mIsPanelVisible = true;
            // The panels now show the page text, so the page toast is cancelled.
            mPageToast.cancel();
        } else {
            Animation a = AnimationUtils.loadAnimation(this, R.anim.lordedor_viewer_right_panel_hide);
            layout.startAnimation(a);
            layout.setVisibility(View.GONE);
            mIsPanelVisible = false;
        }
    }
    
    private void showSoftInput(View view)
    {
        InputMethodManager imeManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (view != null && imeManager != null) {
            imeManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    
    private void hideSoftInput(View view)
    {
        InputMethodManager imeManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (view != null && imeManager != null) {
            imeManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    /**
     * Replaces any focus listener on the view. On each focus gain, the keyboard is requested 400
     * ms later through mHandler.
     */
    private void showSoftInputDelayed(View view)
    {
        view.setOnFocusChangeListener(
            new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(final View view, boolean hasFocus)
                {
                    if (hasFocus) {
                        mHandler.postDelayed(
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showSoftInput(view);
                                }
                            }, 400
                        );
                    }
                }
            }
        );
    }
    
    protected Uri getBookmarksUri()
    {
        return BookmarksAdapter.getBaseUri(this);
    }

    /**
     * Reuses one toast, so a new warning replaces the previous text instead of stacking.
     */
    protected void showToast(int resId, int duration)
    {
        mWarningToast.setText(resId);
        mWarningToast.setDuration(duration);
        mWarningToast.show();
    }
    
    protected void onShowTopPanel()
    {
        updateCurrentPageText();
    }
    
    protected void onShowRightPanel()
    {
        updateRightPanel();
    }

    /**
     * Writes a 480 by 522 thumbnail of the document into a hidden folder on external storage that
     * mirrors the URI path, then broadcasts the save-thumbnail action with the URI. It is called
     * from onDestroy before the engine closes.
     */
    protected void saveSeltatecThumbnail()
    {
        if (mLordedorOfficeView != null)
        {
            int x = 480;
            int y = 522;
            Uri uri = getIntent().getData();
            File externalDir = Environment.getExternalStorageDirectory();
            StringBuilder sb = new StringBuilder(externalDir.getAbsolutePath());
            sb.append(File.separator);
            sb.append(".seltatec");
            sb.append(File.separator);
            sb.append("file");
            File baseDir = new File(sb.toString());
            sb.append(uri.getPath());
            File dir = new File(sb.toString());
            // The URI path is appended as given, so it is checked against the base after
            // canonicalisation. A path such as /../../x resolves outside the base, and the method
            // returns before any folder is created.
            if (!isWithinDirectory(baseDir, dir)) {
                return;
            }
            dir.mkdirs();
            sb.append(File.separator);
            sb.append("thumbnail.png");
            try
            {
                OutputStream stream = new FileOutputStream(sb.toString());
                mLordedorOfficeView.saveThumbnail(stream, x, y);
                stream.close();
            }
            catch (FileNotFoundException e)
            {
                // Write failures return before the broadcast, so no receiver is told of a file
                // that was not written.
                return;
            }
            catch (IOException e)
            {
                return;
            }
            Intent i = new Intent();
            i.setAction("com.tf.intent.action.SAVE_THUMBNAIL");
            i.addCategory("com.tf.intent.category.DEFAULT");
            i.setData(uri);
            sendBroadcast(i);
        }
    }
    
    /**
     * The handler is chosen by the name in the drm_handler string resource.
     */
    private DRMHandler getDrmHandler() {
        return DRMHandler.getInstance(getString(R.string.drm_handler));
    }

    /**
     * Compares canonical paths, so '..' segments and links are resolved first. The separator
     * suffix stops sibling prefixes: base /s/base accepts /s/base and /s/base/a, but not /s/base2.
     * Any IOException counts as outside.
     */
    private static boolean isWithinDirectory(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(basePath)
                    || targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Takes the extension from the last dot of the whole path, dot included: /d/a.txt gives .txt,
     * and a path with no dot gives an empty string.
     */
    protected String getSuffix(String path) {
        int pos = path.lastIndexOf(".");
        // no extension
        if (pos < 0) {
            return "";
        }
        return path.substring(pos);
    }
}
