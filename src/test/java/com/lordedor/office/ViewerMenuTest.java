/*
 * Robolectric tests that open a generated .hwp file in the viewer through the Host helpers and
 * drive its options menu. Each checks what an item leaves behind: a row in the bookmarks provider,
 * an engine option or window flag set from the preference list, the about screen's links, the
 * result of attaching from a preview, and the thumbnail file and broadcast written on close. Every
 * test runs with the BehindExpiryCheck shadow.
 */
package com.lordedor.office;

import static kr.co.lordedor.hancomviewer.host.Docs.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.lordedor.hancomviewer.androidmarket.R;
import kr.co.lordedor.hancomviewer.host.BehindExpiryCheck;
import kr.co.lordedor.hancomviewer.host.Docs;
import kr.co.lordedor.hancomviewer.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The viewer's menu: bookmark, preferences, about, preview attach; and the thumbnail on close. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BehindExpiryCheck.class)
public class ViewerMenuTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every test uses the name doc.hwp; they cannot clash, because TemporaryFolder gives each test
     * a new root.
     */
    private File doc() throws Exception {
        return Docs.hwp(new File(tmp.getRoot(), "doc.hwp"), 10000, "hello", false);
    }

    @Test
    public void addBookmarkStoresPathAndPage() throws Exception {
        File doc = doc();
        Activity a = Host.start(view(doc));
        // The END key moves to the end of the document before bookmarking. The test then expects
        // offset 2 and exactly one row for the path.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MOVE_END));
        assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.lordedor_viewer_menu_add_bookmark).isVisible());
        shadowOf(a).clickMenuItem(R.id.lordedor_viewer_menu_add_bookmark);
        assertEquals("Bookmark added", Host.toast());

        // Reads the bookmarks provider directly under its hwp path, not through the viewer, to see
        // what was actually stored.
        Cursor c = a.getContentResolver().query(
                Uri.parse("content://kr.co.lordedor.hancomviewer.androidmarket.bookmarks/hwp"), null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(doc.getPath(), c.getString(c.getColumnIndexOrThrow("path")));
        assertEquals(2, c.getInt(c.getColumnIndexOrThrow("offset")));
        assertEquals(1, c.getCount());
    }

    @Test
    public void preferencesReachTheOpenDocument() throws Exception {
        LordedorOfficeViewerActivity a = (LordedorOfficeViewerActivity) Host.start(view(doc()));
        List<String> options = new ArrayList<>();
        // Swaps in an engine subclass that records each setOption call as id=value before passing
        // it on, so the test sees exactly what the preference screen sends.
        a.mLordedorOfficeView.restoreEngine(new LordedorOfficeEngine() {
            @Override
            public synchronized int setOption(int id, int value) {
                options.add(id + "=" + value);
                return super.setOption(id, value);
            }
        });
        shadowOf(a).clickMenuItem(R.id.lordedor_viewer_menu_preference);
        PreferenceActivity prefs = (PreferenceActivity) Host.follow(a);
        ListView list = prefs.getListView();
        // Drops any calls made while the preference screen opened, so only the click's effect is
        // checked.
        options.clear();
        // List position 6 is expected to send exactly one call, turning memo display on with value
        // 1.
        list.performItemClick(null, 6, 6);
        assertEquals("[" + LordedorOfficeEngine.HWP_OPTION_SHOW_MEMO + "=1]", options.toString());

        // Position 0 toggles full screen: the first click sets FLAG_FULLSCREEN on the viewer's own
        // window, and the second clears it, so the preference acts on the open activity at once.
        list.performItemClick(null, 0, 0);
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        list.performItemClick(null, 0, 0);
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void aboutShowsItsLinks() throws Exception {
        Activity a = Host.start(view(doc()));
        assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.lordedor_viewer_menu_about).isVisible());
        shadowOf(a).clickMenuItem(R.id.lordedor_viewer_menu_about);
        Activity about = Host.follow(a);
        assertTrue(about instanceof AboutActivity);
        TextView link = about.findViewById(R.id.label_additional);
        // LinkMovementMethod is what makes the links in the extra label respond to taps.
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
        assertTrue(Host.texts(about.getWindow().getDecorView()).contains("Viewer home page"));
    }

    @Test
    public void previewOffersOnlyAttachAndReturnsTheIntent() throws Exception {
        // The same document, opened with the PREVIEW action instead of a plain view.
        Intent preview = view(doc()).setAction("com.tf.intent.action.PREVIEW");
        Activity a = Host.start(preview);
        // In preview, attach stays visible while find and zoom in are hidden.
        Menu menu = shadowOf(a).getOptionsMenu();
        assertTrue(menu.findItem(R.id.lordedor_viewer_menu_content_attachment).isVisible());
        assertFalse(menu.findItem(R.id.lordedor_viewer_menu_find).isVisible());
        assertFalse(menu.findItem(R.id.lordedor_viewer_menu_zoom_in).isVisible());

        shadowOf(a).clickMenuItem(R.id.lordedor_viewer_menu_content_attachment);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // assertSame requires the very intent that started the activity to come back as its
        // result.
        assertSame(a.getIntent(), shadowOf(a).getResultIntent());
        assertTrue(a.isFinishing());
    }

    @Test
    public void closingWritesTheThumbnailAndTellsOfIt() throws Exception {
        File doc = doc();
        Activity a = Host.start(view(doc));
        Host.close(a);

        // The thumbnail path nests the document's full path under .seltatec/file on external
        // storage. For example, /t/doc.hwp maps to ext/.seltatec/file/t/doc.hwp/thumbnail.png.
        File png = new File(Environment.getExternalStorageDirectory(), ".seltatec/file" + doc.getPath() + "/thumbnail.png");
        assertTrue(png.length() > 0);
        // The thumbnail broadcast must be the first one the app sent during this test, carrying
        // the document's file URI.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.tf.intent.action.SAVE_THUMBNAIL", sent.getAction());
        assertEquals(Uri.fromFile(doc), sent.getData());
    }
}
