package com.tf.thinkdroid.common.util;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.net.Uri;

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
        assertEquals(FileUtils.getCacheRootDir() + "/content/gmail-ls/messages/ann/42/0.1/",
                FileUtils.getCacheBaseDirFor(resolver, uri));
    }
}
