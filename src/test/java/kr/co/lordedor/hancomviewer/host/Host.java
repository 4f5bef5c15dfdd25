package kr.co.lordedor.hancomviewer.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ComponentCaller;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part of running the app under Robolectric: it starts activities as Android resolves
 * them from the manifest, follows the ones the app starts, lets posted work and background tasks
 * finish, and reads the screen.
 */
public final class Host {

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();

    private static Tasks tasks;

    /**
     * Runs the app's AsyncTasks one at a time on a worker thread, each only after the main looper
     * has had a frame to follow up the one before, as a device's main thread keeps up with them.
     */
    private static final class Tasks implements Executor {
        private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
        private boolean running;

        @Override
        public synchronized void execute(Runnable task) {
            queue.add(task);
        }

        synchronized boolean busy() {
            return running || !queue.isEmpty();
        }

        synchronized void startNext() {
            if (!running && !queue.isEmpty()) {
                Runnable task = queue.poll();
                running = true;
                new Thread(() -> {
                    try {
                        task.run();
                    } finally {
                        synchronized (Tasks.this) {
                            running = false;
                        }
                    }
                }).start();
            }
        }
    }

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
        if (tasks == null || !tasks.busy()) {
            tasks = new Tasks();
        }
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        try {
            Class<? extends Activity> cls = Class.forName(ai.name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            CONTROLLERS.put(activity, controller);
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user leaves the activity for good: it pauses, stops and is destroyed; its work settles. */
    public static void close(Activity activity) {
        CONTROLLERS.remove(activity).pause().stop().destroy();
        settle();
    }

    /** The device turns: the activity is recreated for the new configuration; returns the new one. */
    public static Activity rotate(Activity activity) {
        ActivityController<? extends Activity> controller = CONTROLLERS.remove(activity).recreate();
        CONTROLLERS.put(controller.get(), controller);
        settle();
        return controller.get();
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
     * a tab's activity gets it through its group under the tab's id, as Android delivers it: by
     * dispatchActivityResult with the caller, which ActivityGroup overrides (ShadowActivity calls
     * the form without it, which passes the group by).
     */
    public static void result(Activity starter, int requestCode, Activity finished) {
        Activity parent = starter.getParent();
        Activity to = parent == null ? starter : parent;
        ReflectionHelpers.callInstanceMethod(Activity.class, to, "dispatchActivityResult",
                ClassParameter.from(String.class, parent == null ? null : ReflectionHelpers.getField(starter, "mEmbeddedID")),
                ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
                ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()),
                ClassParameter.from(ComponentCaller.class, new ComponentCaller(to.getActivityToken(), null)),
                ClassParameter.from(String.class, "ACTIVITY_RESULT"));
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

    /**
     * Runs posted work and the app's AsyncTasks until the main looper stays quiet and no task is
     * left; the main looper's clock moves on a frame at a time meanwhile, so layout comes.
     */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        long end = System.currentTimeMillis() + 20000;
        while (quiet < 10 && System.currentTimeMillis() < end) {
            for (int ms = 0; ms < 16; ms++) {
                main.idleFor(Duration.ofMillis(1));
            }
            boolean busy = tasks != null && tasks.busy();
            if (busy) {
                tasks.startNext();
            }
            quiet = main.isIdle() && !busy && !working() ? quiet + 1 : 0;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Whether another thread (not a daemon) is still at work: running, waiting for a lock, or in
     * the app's code even while it waits, as the local listing thread does for the preferences
     * that its filter reads for each file. Idle pool and looper threads are none of these.
     */
    private static boolean working() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            if (t == Thread.currentThread() || t.isDaemon() || !t.isAlive()) {
                continue;
            }
            if (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED) {
                return true;
            }
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().matches("(com\\.(tf|lordedor|seltatec)|kr\\.co\\.lordedor)\\..*")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Settles until the condition holds (listing and file work run on threads of their own). */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        do {
            settle();
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        if (!done.getAsBoolean()) {
            throw new AssertionError("the condition did not come true");
        }
    }

    /** Lets the given time pass on the main looper's clock, then settles. */
    public static void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        settle();
    }

    /** A finger taps the view at (x, y); the double-tap timeout then passes. */
    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        pass(400);
    }

    /** Draws the view once in software, as a frame of the screen does: scrollers take their step. */
    public static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888)));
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
