/*
 * Tests three screens started with explicit intents: the text viewer, the home screen's options
 * menu, and the share screen together with its e-mail chooser. Contacts stands in for the contacts
 * provider: once registered under ContactsContract.AUTHORITY, it answers the chooser's query with
 * two fixed rows. The share tests type into the address rows of R.id.email_list and watch the send
 * button turn on and off. Chooser results are handed back with receiveResult and then merged into
 * those rows.
 */
package com.tf.thinkdroid.manager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lordedor.office.AboutActivity;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.tf.thinkdroid.manager.HomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.lordedor.hancomviewer.filemanager.R;
import kr.co.lordedor.hancomviewer.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The contacts' e-mail rows that the chooser queries, already in display-name order. */
    public static class Contacts extends ContentProvider {
        /**
         * Only ContactsContract.Data.CONTENT_URI is answered, and any other URI returns null.
         * Selection, arguments and sort order are ignored, so the rows always come back in the
         * array's order.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (!uri.equals(ContactsContract.Data.CONTENT_URI)) {
                return null;
            }
            // The cursor's columns follow the caller's projection, and each value is placed by
            // looking up its column name. The projection must therefore contain CONTACT_ID,
            // ADDRESS and DISPLAY_NAME, or indexOf returns -1 and the store throws. Any other
            // projected column stays null.
            MatrixCursor rows = new MatrixCursor(projection);
            String[][] data = { { "1", "ann@example.com", "Ann" }, { "2", "bo@example.org", "Bo" } };
            for (String[] d : data) {
                List<String> cols = Arrays.asList(projection);
                Object[] row = new Object[projection.length];
                row[cols.indexOf(Email.CONTACT_ID)] = d[0];
                row[cols.indexOf(Email.ADDRESS)] = d[1];
                row[cols.indexOf(Email.DISPLAY_NAME)] = d[2];
                rows.addRow(row);
            }
            return rows;
        }
        /**
         * Returning true marks the provider as loaded. The write operations do nothing and report
         * no change.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static Intent explicit(Class<?> cls) {
        // The intent names the component directly and carries no action, so the target activity is
        // reached without intent matching.
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), cls.getName());
    }

    @Test
    public void textViewerAndHomeMenu() {
        Activity viewer = Host.start(IntentUtils.createForTextViewer("Notes", "Some text"));
        assertEquals("Notes", viewer.getTitle().toString());
        assertEquals(List.of("Some text"), Host.texts(viewer.findViewById(R.id.text)));

        Activity home = Host.start(explicit(HomeActivity.class));
        Menu menu = new RoboMenu(home);
        // The menu has to be built through onCreateOptionsMenu, which must return true, before its
        // items can be looked up on the RoboMenu.
        assertTrue(home.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.menu_preference).getTitle());
        shadowOf(home).clickMenuItem(R.id.menu_about);
        // Clicking the about item is checked only by the class of the next intent the home
        // activity started.
        assertEquals(AboutActivity.class.getName(), Host.nextStarted(home).getComponent().getClassName());
    }

    /**
     * The row at that index must already exist; new rows are added through the add_item button.
     */
    private static void type(LinearLayout rows, int row, String email) {
        ((EditText) rows.getChildAt(row).findViewById(R.id.email_data)).setText(email);
    }

    @Test
    public void shareValidatesRowsAndReturnsChosenAddressesWithMessage() {
        // The provider is registered before the share screen starts so that the chooser's contacts
        // query reaches it.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        Activity share = Host.start(explicit(ShareActivity.class).putExtra(ShareActivity.EXTRA_FILENAME, "a.hwp"));
        assertEquals("a.hwp - Share", share.getTitle().toString());
        Button send = share.findViewById(R.id.share);
        LinearLayout rows = share.findViewById(R.id.email_list);
        // The button is enabled only when every row holds a complete address: "ann@" disables it,
        // a full address enables it, a second row with "bo" disables it again, and deleting that
        // row enables it once more.
        type(rows, 0, "ann@");
        assertFalse(send.isEnabled());
        type(rows, 0, "ann@example.com");
        assertTrue(send.isEnabled());
        share.findViewById(R.id.add_item).performClick();
        type(rows, 1, "bo");
        assertFalse(send.isEnabled());
        rows.getChildAt(1).findViewById(R.id.delete_item).performClick();
        assertTrue(send.isEnabled());

        share.findViewById(R.id.choose_email).performClick();
        // The chooser's intent is captured and started by hand, because Robolectric records
        // started activities without launching them.
        Intent choose = Host.nextStarted(share);
        EmailChooser chooser = (EmailChooser) Host.start(choose);
        ListView list = chooser.getListView();
        // Each chooser row shows the name and then the address, in the provider's order.
        assertEquals(List.of("Ann", "ann@example.com", "Bo", "bo@example.org"), Host.texts(list));
        Button pick = chooser.findViewById(R.id.choose);
        assertFalse(pick.isEnabled());
        list.performItemClick(null, 0, 0);
        // Picking is disabled until a contact is selected. Clicking positions 0 and 1 selects
        // both, and the result lists their addresses in that order.
        list.performItemClick(null, 1, 1);
        pick.performClick();
        assertEquals(List.of("ann@example.com", "bo@example.org"),
                shadowOf(chooser).getResultIntent().getStringArrayListExtra(EmailChooser.EXTRA_RETURN_EMAILLIST));

        shadowOf(share).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(2, rows.getChildCount());
        ((EditText) share.findViewById(R.id.share_message)).setText("Hi");
        send.performClick();
        // Send returns all row addresses and the typed message as extras of the activity result.
        Intent result = shadowOf(share).getResultIntent();
        assertEquals(List.of("ann@example.com", "bo@example.org"),
                result.getStringArrayListExtra(ShareActivity.EXTRA_RETURN_EMAILLIST));
        assertEquals("Hi", result.getStringExtra(ShareActivity.EXTRA_RETURN_MESSAGE));
    }

    @Test
    public void shareTakesCapitalsAndChecksEveryRowAfterPicking() {
        Activity share = Host.start(explicit(ShareActivity.class).putExtra(ShareActivity.EXTRA_FILENAME, "a.hwp"));
        Button send = share.findViewById(R.id.share);
        LinearLayout rows = share.findViewById(R.id.email_list);
        // An address with capitals is accepted, while a comma inside a row makes that row invalid.
        type(rows, 0, "Ann.Lee@Example.com");
        assertTrue(send.isEnabled());
        share.findViewById(R.id.add_item).performClick();
        type(rows, 1, "ann,bo@example.com");
        assertFalse(send.isEnabled());
        type(rows, 1, "bo");

        share.findViewById(R.id.choose_email).performClick();
        // The chooser result is built by hand instead of running the chooser. The picked address
        // goes into a new third row, and send stays disabled because row 1 still holds "bo": every
        // row is checked again after the merge, not only the new one.
        shadowOf(share).receiveResult(Host.nextStarted(share), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(EmailChooser.EXTRA_RETURN_EMAILLIST, new ArrayList<>(List.of("ann@example.com"))));
        assertEquals(3, rows.getChildCount());
        assertFalse(send.isEnabled());
    }
}
