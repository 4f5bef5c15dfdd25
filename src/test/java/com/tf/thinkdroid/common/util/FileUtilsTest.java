/*
 * Under Robolectric, checks how FileUtils names the cache folder for a content URI and how it
 * measures a content URI's size from its stream.
 */
package com.tf.thinkdroid.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void cacheDirOfMailAttachmentNamesItsMessage() {
        Uri uri = Uri.parse("content://gmail-ls/messages/ann/42/attachments/0.1");
        // The expected folder keeps every path segment of the URI under the cache root except
        // "attachments". So .../ann/42/attachments/0.1 maps to .../ann/42/0.1/, with a trailing
        // slash.
        assertEquals(FileUtils.getCacheRootDir() + "/content/gmail-ls/messages/ann/42/0.1/",
                FileUtils.getCacheBaseDirFor(resolver, uri));
    }

    @Test
    public void sizeOfContentUriClosesTheStreamItRead() {
        Uri uri = Uri.parse("content://downloads/all_downloads/7");
        // A one-element array serves as the flag because the anonymous stream's close method
        // cannot assign a local variable.
        boolean[] closed = {false};
        shadowOf(resolver).registerInputStream(uri, new ByteArrayInputStream(new byte[5000]) {
            @Override
            public void close() {
                closed[0] = true;
            }
        });
        assertEquals(5000, FileUtils.getSize(resolver, uri));
        assertTrue(closed[0]);
    }
}
