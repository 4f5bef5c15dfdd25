/*
 * Drives the local file tab through its preference screen, Back handling, media broadcasts and
 * recreation, over a storage holding folders b/c and Android and a hidden file .h.txt. The
 * settings are changed through the real preference activity, whose result is handed back to the
 * tab by hand. Lists are read only after Host.settle lets pending work run.
 */
package com.tf.thinkdroid.manager;

import static com.tf.thinkdroid.manager.Fixture.click;
import static com.tf.thinkdroid.manager.Fixture.local;
import static com.tf.thinkdroid.manager.Fixture.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.tf.thinkdroid.manager.local.LocalActivity;

import java.io.File;
import java.util.List;

import kr.co.lordedor.hancomviewer.filemanager.R;
import kr.co.lordedor.hancomviewer.host.BehindExpiryCheck;
import kr.co.lordedor.hancomviewer.host.Docs;
import kr.co.lordedor.hancomviewer.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BehindExpiryCheck.class)
public class LocalSettingsTest {

    private File root;

    @Before
    public void setUp() throws Exception {
        root = Fixture.storage();
        new File(root, "b/c").mkdirs();
        new File(root, "Android").mkdir();
        Docs.write(new File(root, ".h.txt"), new byte[1]);
    }

    @Test
    public void hiddenFilesFollowPreferenceAndBackKeyClimbs() {
        Manager manager = Fixture.managerReady();
        LocalActivity local = Fixture.local(manager);
        FileListView list = local.getListView();
        // With default settings the Android folder and the dot file are left out, which leaves
        // only b.
        assertEquals(List.of("b"), names(list));

        shadowOf(local).clickMenuItem(R.id.menu_preference);
        Intent prefIntent = Host.nextStarted(local);
        PreferenceActivity prefs = (PreferenceActivity) Host.start(prefIntent);
        ((CheckBoxPreference) prefs.findPreference("show_hidden_files")).setChecked(true);
        ((ListPreference) prefs.findPreference("back_key")).setValue("toparent");
        // Back ends the preference activity. Its result code and intent are then passed to the tab
        // through receiveResult.
        prefs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(local).receiveResult(prefIntent, shadowOf(prefs).getResultCode(), shadowOf(prefs).getResultIntent());
        Host.settle();
        // Hidden entries now show, with the folders Android and b ahead of the file .h.txt.
        assertEquals(List.of("Android", "b", ".h.txt"), names(list));

        click(list, "b");
        click(list, "c");
        local.finish(); // where Back ends
        Host.settle();
        // With back_key set to toparent, the first finish climbs from b/c to b instead of closing.
        assertEquals(new File(root, "b").getPath(), list.currentDir.getPath());
        local.finish(); // where Back ends
        local.finish(); // where Back ends
        Host.settle();
        // Two more finishes climb from b to the root and then close the manager.
        assertTrue(manager.isFinishing());
    }

    @Test
    public void backKeyQuitClosesAtOnce() {
        Manager manager = Fixture.managerReady();
        LocalActivity local = local(manager);
        click(local.getListView(), "b");
        // The quit setting is written straight into the shared preferences rather than through the
        // preference screen. A single finish from inside b then closes the manager.
        manager.getSharedPreferences("TFManagerPrefs", 0).edit().putString("back_key", "quit").commit();
        local.finish(); // where Back ends
        assertTrue(manager.isFinishing());
    }

    @Test
    public void mediaBroadcastsReloadTheList() throws Exception {
        Activity local = Host.start(new Intent(Intent.ACTION_MAIN).setClass(
                RuntimeEnvironment.getApplication(), LocalActivity.class));
        FileListView list = ((LocalActivity) local).getListView();
        // new.txt appears only after the mount broadcast reloads the list. The hidden entries stay
        // out under the default setting.
        Docs.write(new File(root, "new.txt"), new byte[1]);
        local.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(root)));
        Host.settle();
        assertEquals(List.of("b", "new.txt"), names(list));
        // The storage state is switched before the unmount broadcast; the reload then leaves an
        // empty list with the no-card label.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        local.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(root)));
        Host.settle();
        assertEquals(0, list.getCount());
        assertEquals("No SD card.", ((TextView) list.getEmptyView().findViewById(R.id.empty_label)).getText().toString());
    }

    @Test
    public void rotationKeepsTheFolder() {
        ActivityController<LocalActivity> controller = Robolectric.buildActivity(LocalActivity.class).setup();
        Host.settle();
        click(controller.get().getListView(), "b");
        // After recreate, the current and initial folders are both still b, the list shows the
        // parent link and c, and the activity is not finishing.
        controller.recreate();
        Host.settle();
        FileListView list = controller.get().getListView();
        assertEquals(new File(root, "b").getPath(), list.currentDir.getPath());
        assertEquals(new File(root, "b").getPath(), list.initDir.getPath());
        assertEquals(List.of("..", "c"), names(list));
        assertFalse(controller.get().isFinishing());
    }
}
