package com.tf.thinkdroid.common.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManagerPreferencesTest {

    @Test
    public void accountPasswordIsStoredAndReadBack() {
        ManagerPreferences prefs = ManagerPreferences.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("", prefs.getPasswd("mail"));
        String longPass = "p@ss word-0123456789-0123456789-0123456789-0123456789-0123456789";
        prefs.setPasswd("mail", longPass);
        prefs.setPasswd("ftp", "s3cret");
        assertEquals(longPass, prefs.getPasswd("mail"));
        assertEquals("s3cret", prefs.getPasswd("ftp"));
    }
}
