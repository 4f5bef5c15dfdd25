/*
 * Tests the manager's recent tab. setUp makes two hwp files and empties RecentFilesProvider.
 * opened records files by clicking them in the local tab and then switches to the recent tab. The
 * tests check that a document opened twice appears once, the row text and icon, the context and
 * options menus, an entry with no app to view it, and the stored intent that reopens a file
 * through StartDocActivity or reports that it is gone.
 */
package com.tf.thinkdroid.manager.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lordedor.office.AboutActivity;
import com.lordedor.office.LordedorHwpViewerActivity;
import com.tf.thinkdroid.manager.activity.ManagerPreferenceActivity;
import com.tf.thinkdroid.manager.activity.StartDocActivity;
import com.tf.thinkdroid.manager.Fixture;
import com.tf.thinkdroid.manager.Manager;
import com.tf.thinkdroid.manager.local.LocalActivity;
import com.tf.thinkdroid.provider.RecentFilesProvider;

import java.io.File;
import java.util.List;

import kr.co.lordedor.hancomviewer.filemanager.R;
import kr.co.lordedor.hancomviewer.host.BehindExpiryCheck;
import kr.co.lordedor.hancomviewer.host.Docs;
import kr.co.lordedor.hancomviewer.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BehindExpiryCheck.class)
public class RecentTabTest {

    private File root;

    @Before
    public void setUp() throws Exception {
        root = Fixture.storage();
        Docs.hwp(new File(root, "Z.hwp"), 6000, "z", false);
        Docs.hwp(new File(root, "y.hwp"), 6000, "y", false);
        // Emptying the provider makes each test start from an empty recent list.
        RuntimeEnvironment.getApplication().getContentResolver()
                .delete(RecentFilesProvider.getContentUri(RuntimeEnvironment.getApplication()), null, null);
    }

    /** The manager after the user opened the named files from the local tab, showing the recent tab. */
    static RecentDocsActivity opened(Manager manager, String... names) {
        LocalActivity local = Fixture.local(manager);
        for (String name : names) {
            // For each name, the test waits until it is listed, opens it, and takes the viewer
            // intent that was started, so later checks see only intents started after this point.
            Host.until(() -> Fixture.names(local.getListView()).contains(name));
            Fixture.click(local.getListView(), name);
            Host.nextStarted(local);
        }
        // Tab index 1 is the recent tab, whose activity is looked up under the id "recentdocs".
        manager.getTabHost().setCurrentTab(1);
        Host.settle();
        return (RecentDocsActivity) manager.getLocalActivityManager().getActivity("recentdocs");
    }

    @Test
    public void openedDocumentsAppearOnceAndReopen() {
        Manager manager = Fixture.managerReady();
        // The recent tab is shown once before anything is opened, so it must pick up the new entry
        // when it is shown again.
        manager.getTabHost().setCurrentTab(1);
        Host.settle();
        manager.getTabHost().setCurrentTab(0);
        RecentDocsActivity recent = opened(manager, "Z.hwp", "Z.hwp");
        ListView list = recent.getListView();
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        List<String> texts = Host.texts(row);
        assertEquals("Z.hwp", texts.get(0));
        // A 6000-byte file is expected to show as "6.00 kB, " followed by more text, so the size
        // is given in units of 1000 bytes.
        assertTrue(texts.get(1), texts.get(1).startsWith("6.00 kB, "));
        assertNotNull(((ImageView) row.findViewById(R.id.icon_filetype)).getDrawable());
        list.performItemClick(row, 0, 0);
        assertEquals(LordedorHwpViewerActivity.class, Host.follow(recent).getClass());
    }

    @Test
    public void contextAndOptionsMenus() {
        RecentDocsActivity recent = opened(Fixture.managerReady(), "Z.hwp", "y.hwp");
        ListView list = recent.getListView();
        // Child 1 is Z.hwp because y.hwp was opened later and is listed first.
        assertTrue(list.getChildAt(1).performLongClick());
        AlertDialog menu = (AlertDialog) Host.dialog();
        menu.getListView().performItemClick(null, 0, 0);
        Intent open = Host.nextStarted(recent);
        assertEquals(new File(root, "Z.hwp").getPath(), open.getData().getPath());
        // The first menu item starts an intent that resolves to the hwp viewer activity.
        assertEquals(LordedorHwpViewerActivity.class.getName(), recent.getPackageManager()
                .resolveActivity(open, 0).activityInfo.name);
        list.getChildAt(1).performLongClick();
        ((AlertDialog) Host.dialog()).getListView().performItemClick(null, 1, 0);
        Host.settle();
        assertEquals(1, list.getCount());
        shadowOf(recent).clickMenuItem(R.id.menu_delete_all);
        AlertDialog confirm = (AlertDialog) Host.dialog();
        assertTrue(Host.texts(confirm.getWindow().getDecorView()).contains("Delete all recent documents?"));
        // The negative button leaves the list unchanged, and only the positive button clears it.
        confirm.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        Host.settle();
        assertEquals(1, list.getCount());
        shadowOf(recent).clickMenuItem(R.id.menu_delete_all);
        ((AlertDialog) Host.dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(0, list.getCount());
        assertEquals(List.of("No recent documents."), Host.texts(recent.getWindow().getDecorView()));
        shadowOf(recent).clickMenuItem(R.id.menu_preference);
        assertEquals(ManagerPreferenceActivity.class.getName(), Host.nextStarted(recent).getComponent().getClassName());
        shadowOf(recent).clickMenuItem(R.id.menu_about);
        assertEquals(AboutActivity.class.getName(), Host.nextStarted(recent).getComponent().getClassName());
    }

    @Test
    public void fileNoAppViewsLeavesTheListOpeningOthers() {
        ContentValues notes = new ContentValues();
        // This row is inserted with only a file path and is never opened through the manager.
        notes.put("file_path", new File(root, "notes.txt").getPath());
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(RecentFilesProvider.getContentUri(RuntimeEnvironment.getApplication()), notes);
        RecentDocsActivity recent = opened(Fixture.managerReady(), "Z.hwp");
        // From here, starting an intent that no activity handles throws, so clicking the notes.txt
        // row must not start such an intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ListView list = recent.getListView();
        assertEquals("notes.txt", Host.texts(list.getChildAt(1)).get(0));
        list.performItemClick(list.getChildAt(1), 1, 0);
        // The notes.txt click leaves the list in place, and the next click still opens Z.hwp in
        // the viewer.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(LordedorHwpViewerActivity.class, Host.follow(recent).getClass());
    }

    @Test
    public void storedIntentReopensOrReportsMissingFile() throws Exception {
        Manager manager = Fixture.managerReady();
        opened(manager, "Z.hwp");
        Cursor row = manager.getContentResolver().query(RecentFilesProvider.getContentUri(manager), null, null, null, null);
        row.moveToFirst();
        // The intent column holds the intent as a URI string, which parseUri turns back into an
        // Intent.
        String stored = row.getString(row.getColumnIndex("intent"));
        row.close();
        Activity start = Host.start(Intent.parseUri(stored, 0));
        assertEquals(StartDocActivity.class, start.getClass());
        // The stored intent targets StartDocActivity, which in turn starts the viewer.
        assertEquals(LordedorHwpViewerActivity.class, Host.follow(start).getClass());
        new File(root, "Z.hwp").delete();
        start = Host.start(Intent.parseUri(stored, 0));
        // Once the file is deleted, the same intent shows an alert naming the missing file, and
        // confirming it finishes StartDocActivity.
        AlertDialog alert = (AlertDialog) Host.dialog();
        assertTrue(Host.texts(alert.getWindow().getDecorView()).contains("Z.hwp not found."));
        alert.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertTrue(start.isFinishing());
    }
}
