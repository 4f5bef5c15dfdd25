/*
 * Tests the manager's bookmarks tab. It clears the hwp bookmarks under BookmarksAdapter's base
 * URI, inserts two for a generated document, and then checks the listing, opening a bookmark in
 * the viewer, deleting one row from the long-press menu, and deleting all of them from the options
 * menu, after which the empty text is shown.
 */
package com.tf.thinkdroid.manager.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.widget.ListView;

import com.lordedor.office.BookmarksAdapter;
import com.lordedor.office.LordedorHwpViewerActivity;
import com.tf.thinkdroid.manager.Fixture;
import com.tf.thinkdroid.manager.Manager;

import java.io.File;
import java.util.List;

import kr.co.lordedor.hancomviewer.filemanager.R;
import kr.co.lordedor.hancomviewer.host.BehindExpiryCheck;
import kr.co.lordedor.hancomviewer.host.Docs;
import kr.co.lordedor.hancomviewer.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BehindExpiryCheck.class)
public class BookmarksTabTest {

    @Test
    public void viewerBookmarksListOpenAtPageAndDelete() throws Exception {
        File doc = Docs.hwp(new File(Fixture.storage(), "Z.hwp"), 12000, "z", false);
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = Uri.withAppendedPath(BookmarksAdapter.getBaseUri(app), "hwp");
        // Clearing first makes the list hold only the two bookmarks inserted here, whatever
        // earlier tests stored.
        app.getContentResolver().delete(uri, null, null);
        // The stored values 1 and 2 are listed as Page 2 and Page 3, so the screen shows the
        // stored value plus one.
        BookmarksAdapter.insert(app, uri, null, null, doc.getPath(), 1);
        BookmarksAdapter.insert(app, uri, null, null, doc.getPath(), 2);
        Manager manager = Fixture.managerReady();
        // Tab index 2 is the bookmarks tab; its activity is looked up in the local activity
        // manager under the id "bookmarks".
        manager.getTabHost().setCurrentTab(2);
        Host.settle();
        BookmarksActivity marks = (BookmarksActivity) manager.getLocalActivityManager().getActivity("bookmarks");
        ListView list = marks.getListView();
        assertEquals(List.of("Z.hwp", "Page 2", "Z.hwp", "Page 3"), Host.texts(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity viewer = Host.follow(marks);
        assertEquals(LordedorHwpViewerActivity.class, viewer.getClass());
        // After the viewer opens from the first row, the test expects a toast reading "2", the
        // page of that row.
        assertEquals("2", Host.toast().trim());

        list.getChildAt(1).performLongClick();
        ((AlertDialog) Host.dialog()).getListView().performItemClick(null, 1, 0);
        Host.settle();
        assertEquals(List.of("Z.hwp", "Page 2"), Host.texts(list));
        shadowOf(marks).clickMenuItem(R.id.menu_delete_all);
        ((AlertDialog) Host.dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(List.of("No bookmarks."), Host.texts(marks.getWindow().getDecorView()));
    }
}
