/*
 * Tests the local tab's listing, document opening, options menu and sorting, over a root holding
 * folders b and Android, files a.pdf, Z.hwp and x.png, and a hidden .hid.hwp. Each test starts
 * from Fixture.managerReady and works the tab through list clicks and menu items. Host.settle runs
 * pending work before the list is read back with Fixture.names.
 */
package com.tf.thinkdroid.manager;

import static com.tf.thinkdroid.manager.Fixture.click;
import static com.tf.thinkdroid.manager.Fixture.find;
import static com.tf.thinkdroid.manager.Fixture.local;
import static com.tf.thinkdroid.manager.Fixture.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.lordedor.office.AboutActivity;
import com.lordedor.office.LordedorHwpViewerActivity;
import com.tf.thinkdroid.common.app.ManagerPreferences;
import com.tf.thinkdroid.manager.activity.ManagerPreferenceActivity;
import com.tf.thinkdroid.manager.local.LocalActivity;
import com.tf.thinkdroid.provider.RecentFilesProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.lordedor.hancomviewer.filemanager.R;
import kr.co.lordedor.hancomviewer.host.BehindExpiryCheck;
import kr.co.lordedor.hancomviewer.host.Docs;
import kr.co.lordedor.hancomviewer.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BehindExpiryCheck.class)
public class LocalTabTest {

    private File root;

    @Before
    public void setUp() throws Exception {
        root = Fixture.storage();
        new File(root, "b").mkdir();
        new File(root, "Android").mkdir();
        Docs.write(new File(root, "a.pdf"), new byte[300]);
        Docs.hwp(new File(root, "Z.hwp"), 6000, "z", false);
        Docs.write(new File(root, ".hid.hwp"), new byte[1]);
        Docs.write(new File(root, "x.png"), new byte[1]);
    }

    @Test
    public void listsDocumentsAndBrowsesFolders() {
        FileListView list = local(Fixture.managerReady()).getListView();
        // Android and .hid.hwp are hidden and x.png is not listed. Folders come first, and a.pdf
        // precedes Z.hwp because names are compared without regard to case.
        assertEquals(List.of("b", "a.pdf", "Z.hwp"), names(list));
        FileListItem pdf = list.getItem(1);
        // The description of a 300-byte file starts with its size in bytes.
        assertTrue(pdf.description, pdf.description.startsWith("300 B, "));
        assertTrue(pdf.icon != null);
        click(list, "b");
        // The empty folder b lists only the parent link.
        assertEquals(List.of(".."), names(list));
        click(list, "..");
        assertEquals(root.getPath(), list.currentDir.getPath());
    }

    @Test
    public void opensHwpAndHwtInViewerAndRecordsThem() throws Exception {
        Docs.hwp(new File(root, "t.hwt"), 6000, "t", false);
        Manager manager = Fixture.managerReady();
        LocalActivity local = local(manager);
        FileListView list = local.getListView();
        // Z.hwp is opened twice, so the recent-files provider ends with two rows, not three.
        for (String name : new String[] {"Z.hwp", "t.hwt", "Z.hwp"}) {
            click(list, name);
            Intent open = Host.nextStarted(local);
            assertEquals(LordedorHwpViewerActivity.class.getName(), manager.getPackageManager()
                    .resolveActivity(open, 0).activityInfo.name);
        }
        Cursor rows = manager.getContentResolver().query(RecentFilesProvider.getContentUri(manager), null, null, null, null);
        assertEquals(2, rows.getCount());
        rows.close();
        // Deleting the file after the list was loaded makes the click fail with a not-found toast.
        new File(root, "a.pdf").delete();
        click(list, "a.pdf");
        // The list reloads 500 ms later and toasts its path; settling may already have let it.
        assertTrue(ShadowToast.showedToast("a.pdf not found."));
    }

    @Test
    public void optionsMenuSortsMakesFoldersAndLinks() {
        Manager manager = Fixture.managerReady();
        LocalActivity local = local(manager);
        FileListView list = local.getListView();
        // a.pdf gets a fixed modification time so that sort choice 1 places it after Z.hwp.
        new File(root, "a.pdf").setLastModified(2000000000000L);
        shadowOf(local).clickMenuItem(R.id.menu_sort);
        AlertDialog sort = (AlertDialog) Host.dialog();
        // Choosing item 1 and confirming reorders the files and stores 1 as the local tab's sort
        // setting.
        find(sort.getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
        sort.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(List.of("b", "Z.hwp", "a.pdf"), names(list));
        assertEquals(1, ManagerPreferences.getInstance(local).getSortBy("local"));

        // "a?b" leaves the confirm button disabled and the dialog is cancelled. The first "new"
        // makes a folder, and the second ends in the already-exists toast.
        for (String name : new String[] {"a?b", "new", "new"}) {
            shadowOf(local).clickMenuItem(R.id.menu_new_folder);
            AlertDialog dialog = (AlertDialog) Host.dialog();
            ((EditText) dialog.findViewById(R.id.enter_text)).setText(name);
            if (!dialog.getButton(Dialog.BUTTON_POSITIVE).isEnabled()) {
                dialog.cancel();
                continue;
            }
            dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
            Host.settle();
        }
        assertEquals(List.of("b", "new", "Z.hwp", "a.pdf"), names(list));
        assertEquals("A folder of that name already exists.", Host.toast());
        assertFalse(new File(root, "a?b").exists());

        // Refreshing rereads the four entries. Each of the last three menu items starts an
        // activity or a URI, and the test checks which.
        shadowOf(local).clickMenuItem(R.id.menu_dir_refresh);
        Host.settle();
        assertEquals(4, list.getCount());
        shadowOf(local).clickMenuItem(R.id.menu_preference);
        assertEquals(ManagerPreferenceActivity.class.getName(), Host.nextStarted(local).getComponent().getClassName());
        shadowOf(local).clickMenuItem(R.id.menu_about);
        assertEquals(AboutActivity.class.getName(), Host.nextStarted(local).getComponent().getClassName());
        shadowOf(local).clickMenuItem(R.id.menu_purchase_hanword);
        assertEquals(Uri.parse(local.getString(R.string.url_purchase_hanword)), Host.nextStarted(local).getData());
    }

    @Test
    public void sortsByDateAndSizeAmongEqualOnes() throws Exception {
        // Each digit is both a file's size in bytes and its time offset in seconds. Sorting by
        // either key therefore puts every 0-file before every 1-file.
        String keys = "11100011110100110110101111010101";
        List<String> smaller = new ArrayList<>(List.of("..")), larger = new ArrayList<>();
        for (int i = 0; i < keys.length(); i++) {
            int key = keys.charAt(i) - '0';
            // Zero-padded names make name order match index order, and that is the order kept
            // among files with equal keys.
            String name = String.format("f%02d.txt", i);
            Docs.write(new File(root, "b/" + name), new byte[key]).setLastModified(1500000000000L + key * 1000);
            (key == 0 ? smaller : larger).add(name);
        }
        // The expected order is the parent link, then the key-0 files in index order, then the
        // key-1 files. For example, f03, the first 0, comes before f00.
        smaller.addAll(larger);
        LocalActivity local = local(Fixture.managerReady());
        FileListView list = local.getListView();
        click(list, "b");
        // Choice 0 is applied between 1 and 2 so that choice 2 starts from a different order; only
        // choices 1 and 2 are checked.
        for (int by : new int[] {1, 0, 2}) {
            shadowOf(local).clickMenuItem(R.id.menu_sort);
            AlertDialog sort = (AlertDialog) Host.dialog();
            find(sort.getWindow().getDecorView(), ListView.class).performItemClick(null, by, by);
            sort.getButton(Dialog.BUTTON_POSITIVE).performClick();
            Host.settle();
            if (by > 0) {
                assertEquals(smaller, names(list));
            }
        }
    }
}
