package com.tf.thinkdroid.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import com.lordedor.office.BookmarksAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarksProviderTest {

    @Test
    public void updateThroughTypeUriChangesOnlyThatType() {
        Application app = RuntimeEnvironment.getApplication();
        Uri base = BookmarksAdapter.getBaseUri(app);
        BookmarksAdapter.insert(app, Uri.withAppendedPath(base, "text"), "t", null, "/sd/t.txt", 1);
        BookmarksAdapter.insert(app, Uri.withAppendedPath(base, "hwp"), "h", null, "/sd/h.hwp", 1);
        ContentValues values = new ContentValues();
        values.put("desc", "seen");
        assertEquals(1, app.getContentResolver().update(Uri.withAppendedPath(base, "hwp"), values, null, null));
    }
}
