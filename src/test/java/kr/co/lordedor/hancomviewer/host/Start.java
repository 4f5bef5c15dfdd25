package kr.co.lordedor.hancomviewer.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app under Robolectric, its host here: with no argument the manifest's launcher
 * activity, with a document path an ACTION_VIEW of that file as Android sends it when a user taps
 * the file. It follows the activities the app starts, prints the screen, and writes a screenshot
 * to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        System.setProperty("start.file", args.length > 0 ? args[0] : "");
        Result result = new JUnitCore().run(Request.method(Start.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // As on a device, the external storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        String path = System.getProperty("start.file", "");
        Intent intent;
        if (path.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            File file = new File(path).getAbsoluteFile();
            String name = file.getName();
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type);
        }
        if (RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) == null) {
            System.out.println("No activity of the app handles " + intent
                    + (path.isEmpty() ? "; give a document path" : ""));
            return;
        }
        Activity activity = Host.follow(Host.start(intent));
        System.out.println("activity: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finished)" : ""));
        System.out.println("title: " + activity.getTitle());
        for (String text : Host.texts(activity.getWindow().getDecorView())) {
            System.out.println("text: " + text);
        }
        Dialog dialog = Host.dialog();
        if (dialog != null) {
            for (String text : Host.texts(dialog.getWindow().getDecorView())) {
                System.out.println("dialog: " + text);
            }
        }
        if (Host.toast() != null) {
            System.out.println("toast: " + Host.toast());
        }
        File png = new File("target/screen.png");
        Host.screenshot(activity.getWindow().getDecorView(), png);
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
