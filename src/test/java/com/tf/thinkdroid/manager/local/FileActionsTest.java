/*
 * Tests the jobs in the long-press menu of the local tab's rows: rename, move, copy, delete, send
 * and extract. setUp builds folder b with a nested text file, a pdf, an hwp, and a thumbnail under
 * the pdf's cache folder. open starts the manager and fills the shared fields, so every test calls
 * it first. menu finds a row by its name and clicks a menu item by its title, while rename and
 * choose drive the dialog or folder chooser that the item opens; choose returns the chooser's
 * result to the local activity.
 */
package com.tf.thinkdroid.manager.local;

import static com.tf.thinkdroid.manager.Fixture.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tf.thinkdroid.manager.FileListView;
import com.tf.thinkdroid.manager.Fixture;
import com.tf.thinkdroid.manager.Manager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kr.co.lordedor.hancomviewer.filemanager.R;
import kr.co.lordedor.hancomviewer.host.BehindExpiryCheck;
import kr.co.lordedor.hancomviewer.host.Docs;
import kr.co.lordedor.hancomviewer.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The jobs of the long-press menu of a row in the local tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BehindExpiryCheck.class)
public class FileActionsTest {

    private File root;
    /**
     * These three fields are set only by open; before it runs they are null, and the helpers that
     * read them fail.
     */
    private Manager manager;
    private LocalActivity local;
    private FileListView list;

    @Before
    public void setUp() throws Exception {
        root = Fixture.storage();
        new File(root, "b/in").mkdirs();
        Docs.write(new File(root, "b/in/n.txt"), new byte[3]);
        Docs.write(new File(root, "a.pdf"), new byte[300]);
        Docs.hwp(new File(root, "Z.hwp"), 6000, "z", false);
        // The thumbnail placed in the pdf's cache folder lets the tests check that the cache
        // follows a rename and disappears on delete.
        Docs.write(new File(cache(new File(root, "a.pdf")), "thumb"), new byte[1]);
    }

    private void open() {
        manager = Fixture.managerReady();
        local = Fixture.local(manager);
        list = local.getListView();
        Host.until(() -> list.getCount() > 0);
    }

    /** The folder where the viewer keeps the file's thumbnail. */
    private File cache(File file) {
        // The cache folder is root/.seltatec/file followed by the file's full path; for example,
        // root "/s" and file "/s/a.pdf" give "/s/.seltatec/file/s/a.pdf".
        return new File(root, ".seltatec/file" + file.getPath());
    }

    private ListView rows() {
        // The FileListView's first child is a container, and its first child is the ListView that
        // holds the row views.
        return (ListView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
    }

    /** Long-presses the row of that name and picks the menu item of that title. */
    private void menu(String name, int title) {
        ListView rows = rows();
        // getChildAt counts only the rows that are on screen, so the adapter position of the name
        // is shifted by the first visible position; a row scrolled out of view would give no
        // child.
        View row = rows.getChildAt(names(list).indexOf(name) - rows.getFirstVisiblePosition());
        assertTrue(row.performLongClick());
        AlertDialog menu = (AlertDialog) Host.dialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Every menu item whose title equals the resource string is clicked, not only the
            // first one found.
            if (local.getString(title).equals(((MenuItem) items.getItemAtPosition(i)).getTitle().toString())) {
                items.performItemClick(null, i, i);
            }
        }
        Host.settle();
    }

    private void rename(String name, String to) {
        menu(name, R.string.menu_rename);
        AlertDialog dialog = (AlertDialog) Host.dialog();
        ((EditText) dialog.findViewById(R.id.enter_text)).setText(to);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Renaming needs the positive button; settle lets the job run and the list reload.
        Host.settle();
    }

    /** Picks the folder in the chooser that the menu item started and hands its answer back. */
    private void choose(String name, int title, String... path) {
        menu(name, title);
        ShadowActivity.IntentForResult started = shadowOf(local).getNextStartedActivityForResult();
        Activity chooser = Host.start(started.intent);
        // The chooser's title shows whether it was opened for a move or for a copy.
        assertEquals(local.getString(title == R.string.menu_move ? R.string.move_title : R.string.copy_title), chooser.getTitle());
        FileListView dirs = Fixture.find(chooser.getWindow().getDecorView(), FileListView.class);
        // Folders are entered one at a time. For each one, the test waits until its name is
        // listed, clicks it, and waits until the chooser's current directory has that name. With
        // no path given, the chooser's starting folder is confirmed.
        for (String dir : path) {
            Host.until(() -> names(dirs).contains(dir));
            ListView rows = (ListView) ((ViewGroup) dirs.getChildAt(0)).getChildAt(0);
            rows.performItemClick(null, names(dirs).indexOf(dir), 0);
            Host.until(() -> dirs.currentDir.getName().equals(dir));
        }
        chooser.findViewById(R.id.directory_choose_button).performClick();
        // The chooser's result is handed back under the original request code, which is how the
        // local activity learns the target folder.
        Host.result(local, started.requestCode, chooser);
    }

    @Test
    public void renamesFileAndFolderAndKeepsTheCache() {
        open();
        rename("a.pdf", "z2.pdf");
        Host.until(() -> names(list).equals(List.of("b", "Z.hwp", "z2.pdf")));
        // The thumbnail now sits under the renamed file's cache path, so the cache moved along
        // with the file.
        assertTrue(new File(cache(new File(root, "z2.pdf")), "thumb").exists());
        rename("b", "c");
        Host.until(() -> names(list).get(0).equals("c"));
        assertTrue(new File(root, "c/in/n.txt").exists());
        // The new name differs from the existing Z.hwp only by a space. A second dialog follows
        // and is confirmed, after which the toast reports a name clash.
        rename("z2.pdf", "Z .hwp");
        ((AlertDialog) Host.dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("A file of that name already exists.", Host.toast());
        menu("c", R.string.menu_rename);
        AlertDialog dialog = (AlertDialog) Host.dialog();
        ((EditText) dialog.findViewById(R.id.enter_text)).setText("a?b");
        // A name containing "?" keeps the confirm button disabled while it is in the field.
        assertFalse(dialog.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void movesFileAndFolder() {
        open();
        choose("a.pdf", R.string.menu_move, "b");
        Host.until(() -> !names(list).contains("a.pdf"));
        assertEquals("Moved.", Host.toast());
        assertTrue(new File(root, "b/a.pdf").exists());
        // Confirming with no path picks the chooser's starting folder, which the toast shows to be
        // the folder that already holds the file.
        choose("Z.hwp", R.string.menu_move);
        assertEquals("The file is already in that folder.", Host.toast());
        // Moving b into its own subfolder and moving it into itself are both refused with the same
        // message.
        choose("b", R.string.menu_move, "b", "in");
        assertEquals("A folder cannot be moved into itself.", Host.toast());
        choose("b", R.string.menu_move, "b");
        assertEquals("A folder cannot be moved into itself.", Host.toast());
        new File(root, "d").mkdir();
        choose("b", R.string.menu_move, "d");
        // a.pdf was moved into b earlier, so once b has moved into d, only Z.hwp remains in the
        // root.
        Host.until(() -> names(list).equals(List.of("Z.hwp")));
        assertTrue(new File(root, "d/b/in/n.txt").exists());
    }

    @Test
    public void copiesFileAndFolder() {
        open();
        choose("a.pdf", R.string.menu_copy);
        // Copying into the same folder keeps the original and gives the copy a "-1" suffix before
        // the extension.
        Host.until(() -> names(list).contains("a-1.pdf"));
        assertEquals("Copied.", Host.toast());
        assertEquals(300, new File(root, "a.pdf").length());
        choose("b", R.string.menu_copy, "b");
        assertEquals("A folder cannot be copied into itself.", Host.toast());
        new File(root, "d").mkdir();
        choose("b", R.string.menu_copy, "d");
        Host.until(() -> new File(root, "d/b/in/n.txt").exists());
        assertTrue(new File(root, "b/in/n.txt").exists());
    }

    @Test
    public void deletesWithAndWithoutConfirmation() {
        open();
        menu("a.pdf", R.string.menu_delete);
        AlertDialog confirm = (AlertDialog) Host.dialog();
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.until(() -> !names(list).contains("a.pdf"));
        assertEquals("Deleted.", Host.toast());
        // Deleting the file also removes its cache folder, though possibly only after the deletion
        // toast.
        Host.until(() -> !cache(new File(root, "a.pdf")).exists());
        // Turning confirm_deletion off in TFManagerPrefs makes the next delete run with no dialog.
        local.getSharedPreferences("TFManagerPrefs", 0).edit().putBoolean("confirm_deletion", false).commit();
        menu("b", R.string.menu_delete);
        Host.until(() -> names(list).equals(List.of("Z.hwp")));
        assertFalse(new File(root, "b").exists());
    }

    @Test
    public void sendsThroughChooser() {
        open();
        menu("Z.hwp", R.string.menu_send);
        Intent chooser = Host.nextStarted(local);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send item wraps an ACTION_SEND intent in a chooser. That intent carries the file
        // URI, the hwp MIME type, and a subject made of the file name and the app name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(root, "Z.hwp")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("application/haansofthwp", send.getType());
        assertEquals("Z.hwp - " + local.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void extractsZipBesideIt() throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "p.zip")))) {
            // Each entry holds a single byte. The third name climbs out of the target folder with
            // "..", which lets the test check where it ends up.
            for (String entry : new String[] {"d/x.txt", "y.txt", "../evil.txt"}) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(1);
            }
        }
        open();
        menu("p.zip", R.string.menu_extract);
        ShadowActivity.IntentForResult started = shadowOf(local).getNextStartedActivityForResult();
        Activity extract = Host.start(started.intent);
        // The extract screen finishes by itself once extraction is done.
        Host.until(extract::isFinishing);
        assertEquals("Extracting p.zip…", ((TextView) extract.findViewById(R.id.extract_title)).getText().toString());
        // The progress reaches 3, one step per entry, the ".." entry included.
        assertEquals(3, ((ProgressBar) extract.findViewById(R.id.progress)).getProgress());
        assertEquals("Extracted to " + new File(root, "p") + ".", Host.toast());
        assertTrue(new File(root, "p/d/x.txt").exists() && new File(root, "p/y.txt").exists());
        // The ".." entry would resolve to root/evil.txt, just outside the target folder p, and the
        // test expects no such file.
        assertFalse(new File(root, "evil.txt").exists());
        Host.result(local, started.requestCode, extract);
        // After the result comes back, the list shows the new folder p among the folders, which
        // are listed before the files, and row 1, which is p, is selected.
        assertEquals(List.of("b", "p", "a.pdf", "p.zip", "Z.hwp"), names(list));
        assertEquals(1, rows().getSelectedItemPosition());
    }

    @Test
    public void movesFolderIntoSiblingWhoseNameBeginsTheSame() {
        new File(root, "bb/x").mkdirs();
        open();
        // bb/x's path begins with the same characters as b's path but is not inside b, so the move
        // must go through.
        choose("b", R.string.menu_move, "bb", "x");
        Host.until(() -> names(list).equals(List.of("bb", "a.pdf", "Z.hwp")));
        assertTrue(new File(root, "bb/x/b/in/n.txt").exists());
    }
}

