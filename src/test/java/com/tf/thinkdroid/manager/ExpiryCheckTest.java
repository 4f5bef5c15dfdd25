/*
 * Runs the launcher intent, then a viewer intent for a fresh .hwp file, without the
 * BehindExpiryCheck shadow that the other manager tests use. Each of the two must end as expired.
 */
package com.tf.thinkdroid.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import kr.co.lordedor.hancomviewer.host.Docs;
import kr.co.lordedor.hancomviewer.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** With the build's own flag, the launcher and the viewer each refuse as an expired build. */
@RunWith(RobolectricTestRunner.class)
public class ExpiryCheckTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void launcherAndViewerEndExpired() throws Exception {
        Fixture.storage();
        endsExpired(Fixture.launch());
        // Clears the toasts recorded during the launcher run before the viewer is started.
        ShadowToast.reset();
        endsExpired(Host.start(Docs.view(Docs.hwp(tmp.newFile("a.hwp"), 6000, "a", false))));
    }

    /**
     * An expired activity is finishing, starts no next activity and shows the expiry toast.
     */
    private static void endsExpired(Activity activity) {
        assertTrue(activity.isFinishing());
        assertNull(Host.nextStarted(activity));
        assertEquals("This version expired on 2026-08-01.", Host.toast());
    }
}
