package kr.co.lordedor.hancomviewer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of running the app under Robolectric: it starts activities as Android resolves
 * them from the manifest, follows the ones the app starts, lets posted work and background tasks
 * finish, and reads the screen.
 */
public final class Host {

    private Host() {
    }

    /** Resolves the intent through the manifest and starts the activity it names. */
    public static Activity start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalStateException("no activity of the app handles " + intent);
        }
        ActivityInfo ai = info.activityInfo;
        if (intent.getComponent() == null) {
            intent = new Intent(intent).setClassName(ai.packageName, ai.name);
        }
        try {
            Class<? extends Activity> cls = Class.forName(ai.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intent the activity or the application started last, or null. */
    public static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Hands the result of a finished activity to the one that started it with that request code;
     * a tab's activity gets it through its group under the tab's id, as Android delivers it.
     */
    public static void result(Activity starter, int requestCode, Activity finished) {
        Activity parent = starter.getParent();
        String who = parent == null ? null : ReflectionHelpers.<String>getField(starter, "mEmbeddedID");
        ((ShadowActivity) Shadow.extract(parent == null ? starter : parent)).internalCallDispatchActivityResult(who,
                requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** Starts each activity that the app starts in turn, as Android would, and returns the last. */
    public static Activity follow(Activity activity) {
        Intent next;
        while ((next = nextStarted(activity)) != null) {
            if (RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0) == null
                    || Intent.ACTION_CHOOSER.equals(next.getAction())) {
                System.out.println("started outside the app: " + next);
                continue;
            }
            activity = start(next);
        }
        return activity;
    }

    /** Runs posted work and waits for background tasks until the main looper stays quiet. */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        long end = System.currentTimeMillis() + 20000;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            main.idle();
            quiet = main.isIdle() ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Lets the given time pass on the main looper's clock, then settles. */
    public static void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        settle();
    }

    /** A finger taps the view at (x, y); the double-tap timeout then passes. */
    public static void tap(View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        pass(400);
    }

    /** The texts of the shown views under the given view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The text of the toast shown last, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Lays the view out at 480x800 and writes what it draws as a PNG. */
    public static void screenshot(View view, File file) throws IOException {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
