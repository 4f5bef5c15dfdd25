/*
 * Robolectric tests that drive the viewer as a user would, through keys, clicks, menu items and
 * synthetic touches. They check the resulting page, scale, scroll position, panel visibility and
 * toasts. Each test builds a fresh .hwp document of a chosen size: a 10000-sized one is expected
 * to paginate to 3 pages, and a 40000-sized one to 10. The key and click helpers call Host.settle
 * before any state is read.
 */
package com.lordedor.office;

import static kr.co.lordedor.hancomviewer.host.Docs.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import kr.co.lordedor.hancomviewer.androidmarket.R;
import kr.co.lordedor.hancomviewer.host.BehindExpiryCheck;
import kr.co.lordedor.hancomviewer.host.Docs;
import kr.co.lordedor.hancomviewer.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Find, zoom, scrolling, panels, rotation and Back in the viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BehindExpiryCheck.class)
public class ViewerNavigationTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * size goes straight to Docs.hwp; the tests here use 10000 and 40000.
     */
    private LordedorOfficeViewerActivity open(int size) throws Exception {
        File doc = Docs.hwp(new File(tmp.getRoot(), "doc.hwp"), size, "hello", false);
        return (LordedorOfficeViewerActivity) Host.start(view(doc));
    }

    /**
     * Sends a full press, down then up, to the decor view, so the key passes through normal window
     * dispatch rather than going straight to one view.
     */
    private static void key(Activity a, int code) {
        View decor = a.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        Host.settle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Host.settle();
    }

    /**
     * t0 is the gesture's down time and t the event time. All events of one gesture must share t0
     * for gesture detection to treat them as one.
     */
    private static void touch(View v, int action, float x, float y, long t0, long t) {
        v.dispatchTouchEvent(MotionEvent.obtain(t0, t, action, x, y, 0));
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void findMovesToTheHitAndReportsMisses() throws Exception {
        LordedorOfficeViewerActivity a = open(10000);
        shadowOf(a).clickMenuItem(R.id.lordedor_viewer_menu_find);
        assertEquals(View.VISIBLE, visibility(a, R.id.lordedor_viewer_find_panel));
        EditText edit = a.findViewById(R.id.lordedor_viewer_edit_find);
        // Find next with an empty box is expected to report not found.
        click(a, R.id.lordedor_viewer_button_find_next);
        assertEquals("Text not found", Host.toast());

        // Upper-case HELLO must still find the document's hello. The hit is expected on zero-based
        // page 1, the second page; as the rotation test shows, page 9 is the tenth of ten.
        edit.setText("HELLO");
        click(a, R.id.lordedor_viewer_button_find_next);
        assertEquals(1, a.mLordedorOfficeView.getCurrentPage());
        // Clearing the earlier toast means the next check can only pass on a new one.
        ShadowToast.reset();
        // Searching again from the hit is expected to report not found.
        click(a, R.id.lordedor_viewer_button_find_next);
        assertEquals("Text not found", Host.toast());
        click(a, R.id.lordedor_viewer_button_find_finish);
        assertEquals(View.GONE, visibility(a, R.id.lordedor_viewer_find_panel));

        // Going home before each search means page 1 can only be reached through a new hit.
        key(a, KeyEvent.KEYCODE_MOVE_HOME);
        key(a, KeyEvent.KEYCODE_SEARCH);
        assertEquals(View.VISIBLE, visibility(a, R.id.lordedor_viewer_find_panel));
        // The keyboard's search action is expected to run the same forward search as the button.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settle();
        assertEquals(1, a.mLordedorOfficeView.getCurrentPage());
        // Back closes the find panel rather than leaving the viewer.
        key(a, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, visibility(a, R.id.lordedor_viewer_find_panel));

        key(a, KeyEvent.KEYCODE_MOVE_HOME);
        // menu_search is a second way to open the find panel. Find prev from the first page is
        // expected to reach the same hit on page 1.
        shadowOf(a).clickMenuItem(R.id.lordedor_viewer_menu_search);
        click(a, R.id.lordedor_viewer_button_find_prev);
        assertEquals(1, a.mLordedorOfficeView.getCurrentPage());
    }

    @Test
    public void zoomDialogItemsKeysAndDoubleTapSetTheScale() throws Exception {
        LordedorOfficeViewerActivity a = open(10000);
        LordedorOfficeEngineView v = a.mLordedorOfficeView;
        shadowOf(a).clickMenuItem(R.id.lordedor_viewer_menu_zoom);
        // Dialog item 3 sets 1.5, and one zoom in adds 0.25, giving 1.75.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(1.5f, v.getScale(), 0.001f);
        shadowOf(a).clickMenuItem(R.id.lordedor_viewer_menu_zoom_in);
        assertEquals(1.75f, v.getScale(), 0.001f);
        shadowOf(a).clickMenuItem(R.id.lordedor_viewer_menu_zoom);
        // The test asserts only the end values: item 6 plus zoom in gives 5, and item 0 plus zoom
        // out gives 0.5.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        shadowOf(a).clickMenuItem(R.id.lordedor_viewer_menu_zoom_in);
        assertEquals(5f, v.getScale(), 0.001f);
        shadowOf(a).clickMenuItem(R.id.lordedor_viewer_menu_zoom);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(a).clickMenuItem(R.id.lordedor_viewer_menu_zoom_out);
        assertEquals(0.5f, v.getScale(), 0.001f);

        // The hardware zoom keys also step by 0.25: 0.5 down to 0.25, then four steps up to 1.25.
        key(a, KeyEvent.KEYCODE_ZOOM_OUT);
        assertEquals(0.25f, v.getScale(), 0.001f);
        for (int i = 0; i < 4; i++) {
            key(a, KeyEvent.KEYCODE_ZOOM_IN);
        }
        assertEquals(1.25f, v.getScale(), 0.001f);

        // Two 50 ms taps at the same point, 100 ms apart, form a double tap. After Host.pass(1000)
        // the scale is expected back at 1.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            touch(v, MotionEvent.ACTION_DOWN, 100, 100, t + 100 * i, t + 100 * i);
            touch(v, MotionEvent.ACTION_UP, 100, 100, t + 100 * i, t + 100 * i + 50);
        }
        Host.pass(1000);
        assertEquals(1f, v.getScale(), 0.001f);
    }

    @Test
    public void dragKeysAndFlingMoveTheViewport() throws Exception {
        LordedorOfficeViewerActivity a = open(40000);
        LordedorOfficeEngineView v = a.mLordedorOfficeView;
        long t = SystemClock.uptimeMillis();
        // Dragging up from y 300 to y 100 over 300 ms should scroll the document forward, so the
        // position rises above 0.
        touch(v, MotionEvent.ACTION_DOWN, 100, 300, t, t);
        touch(v, MotionEvent.ACTION_MOVE, 100, 200, t, t + 100);
        touch(v, MotionEvent.ACTION_MOVE, 100, 100, t, t + 200);
        touch(v, MotionEvent.ACTION_UP, 100, 100, t, t + 300);
        Host.settle();
        float dragged = v.getPosition();
        assertTrue(dragged > 0);

        // DPAD_DOWN and PAGE_DOWN must each move further on. END and HOME report the page as a
        // toast: 10 / 10 and 1 / 10.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        float down = v.getPosition();
        assertTrue(down > dragged);
        key(a, KeyEvent.KEYCODE_PAGE_DOWN);
        assertTrue(v.getPosition() > down);
        key(a, KeyEvent.KEYCODE_MOVE_END);
        assertEquals("10 / 10", Host.toast());
        key(a, KeyEvent.KEYCODE_PAGE_UP);
        // Position runs up to 1 at the end, as the seekbar test also shows, so one page up from
        // the end must drop below 1.
        assertTrue(v.getPosition() < 1);
        key(a, KeyEvent.KEYCODE_MOVE_HOME);
        assertEquals("1 / 10", Host.toast());

        t = SystemClock.uptimeMillis();
        // A fast swipe of 300 pixels in 20 ms counts as a fling. After Host.pass(2000) and a draw,
        // the view must have left the first page.
        touch(v, MotionEvent.ACTION_DOWN, 100, 400, t, t);
        touch(v, MotionEvent.ACTION_MOVE, 100, 250, t, t + 10);
        touch(v, MotionEvent.ACTION_UP, 100, 100, t, t + 20);
        Host.pass(2000);
        Host.draw(a.getWindow().getDecorView());
        assertTrue(v.getCurrentPage() > 0);
    }

    @Test
    public void tapTogglesPanelsAndTheBarSetsThePosition() throws Exception {
        LordedorOfficeViewerActivity a = open(10000);
        // After moving off the start, one tap on the document shows both the top and right panels.
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        Host.tap(a.mLordedorOfficeView, 100, 300);
        assertEquals(View.VISIBLE, visibility(a, R.id.lordedor_viewer_top_panel));
        assertEquals(View.VISIBLE, visibility(a, R.id.lordedor_viewer_right_panel));

        View bar = a.findViewById(R.id.lordedor_viewer_seekbar);
        long t = SystemClock.uptimeMillis();
        // Dragging the seekbar from its top to its full height sets position 1, and the label
        // reads 3 / 3, the last of three pages.
        touch(bar, MotionEvent.ACTION_DOWN, 5, 0, t, t);
        touch(bar, MotionEvent.ACTION_UP, 5, bar.getHeight(), t, t + 100);
        assertEquals(1f, a.mLordedorOfficeView.getPosition(), 0.001f);
        assertEquals("3 / 3", ((TextView) a.findViewById(R.id.lordedor_viewer_current_page)).getText().toString());

        // A second tap hides both panels; with them hidden, HOME still reports its page by toast.
        Host.tap(a.mLordedorOfficeView, 100, 300);
        assertEquals(View.GONE, visibility(a, R.id.lordedor_viewer_top_panel));
        assertEquals(View.GONE, visibility(a, R.id.lordedor_viewer_right_panel));
        key(a, KeyEvent.KEYCODE_MOVE_HOME);
        assertEquals("1 / 3", Host.toast());
    }

    @Test
    public void rotationKeepsTheDocumentAndBackStepsOut() throws Exception {
        LordedorOfficeViewerActivity a = open(40000);
        key(a, KeyEvent.KEYCODE_MOVE_END);
        // Rotation must give a new activity that keeps the same file, page and page count, with
        // pagination complete.
        LordedorOfficeViewerActivity b = (LordedorOfficeViewerActivity) Host.rotate(a);
        assertNotSame(a, b);
        assertEquals("doc.hwp", ((TextView) b.findViewById(R.id.lordedor_viewer_title_bar)).getText().toString());
        assertEquals(9, b.mLordedorOfficeView.getCurrentPage());
        assertEquals(10, b.mLordedorOfficeView.getNumberOfPages());
        assertTrue(b.mLordedorOfficeView.isFinishPagination());

        shadowOf(b).clickMenuItem(R.id.lordedor_viewer_menu_find);
        // Back steps out one layer at a time: first the find panel, then the shown panels, and
        // only the third press finishes the activity.
        key(b, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, visibility(b, R.id.lordedor_viewer_find_panel));
        Host.tap(b.mLordedorOfficeView, 100, 300);
        key(b, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, visibility(b, R.id.lordedor_viewer_top_panel));
        assertFalse(b.isFinishing());
        key(b, KeyEvent.KEYCODE_BACK);
        assertTrue(b.isFinishing());
    }
}
