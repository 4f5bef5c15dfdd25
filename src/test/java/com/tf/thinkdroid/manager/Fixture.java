package com.tf.thinkdroid.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.seltatec.io.IoUtil;
import com.tf.thinkdroid.common.app.ManagerPreferences;
import com.tf.thinkdroid.common.util.FileUtils;
import com.tf.thinkdroid.manager.local.LocalActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import kr.co.lordedor.hancomviewer.host.Host;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A mounted, empty local storage and a fresh preferences singleton for each test; the storage path
 * that the hidden rules and the documents' cache folders take (each captured once per process,
 * maybe in another test, while Robolectric gives each test a storage of its own) is this one.
 */
public final class Fixture {

    private Fixture() {
    }

    public static File storage() throws Exception {
        Field instance = ManagerPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field path = ManagerUtils.class.getDeclaredField("EXTERNAL_STORAGE_PATH");
        path.setAccessible(true);
        path.set(null, Constants.EXTERNAL_STORAGE_MOUNT_DIR);
        Field cacheRoot = FileUtils.class.getDeclaredField("extStorageDir");
        cacheRoot.setAccessible(true);
        cacheRoot.set(null, Constants.EXTERNAL_STORAGE_MOUNT_DIR + "/");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = new File(Constants.EXTERNAL_STORAGE_MOUNT_DIR);
        IoUtil.rmdirs(root);
        root.mkdirs();
        return root;
    }

    static Activity launch() {
        return Host.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** The manager as a user who accepted the EULA before starts it. */
    static Manager manager() {
        ManagerPreferences.getInstance(RuntimeEnvironment.getApplication()).setEULAAccepted(true);
        return (Manager) Host.follow(launch());
    }

    /** The manager once its splash is gone, with the promotion popup closed a moment ago. */
    public static Manager managerReady() {
        RuntimeEnvironment.getApplication().getSharedPreferences(Manager.NOTICE_POPUP_SETTING_NAME, 0).edit()
                .putLong(Manager.NETFFICE_POPUP_SETTING_NOT_SHOW_AGAIN, System.currentTimeMillis()).commit();
        Manager manager = manager();
        Host.pass(1500);
        return manager;
    }

    public static LocalActivity local(Manager manager) {
        return (LocalActivity) manager.getLocalActivityManager().getActivity("local");
    }

    public static List<String> names(FileListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            out.add(list.getItem(i).name);
        }
        return out;
    }

    public static void click(FileListView list, String name) {
        ListView view = (ListView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        view.performItemClick(null, names(list).indexOf(name), 0);
        Host.settle();
    }

    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
