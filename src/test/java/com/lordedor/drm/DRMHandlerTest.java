/*
 * Tests a DRMHandler built over a stub agent whose calls fail in set ways. A session check that
 * throws must read as false. The caller must see this package's DRMException for an agent error,
 * for a null file from the agent, and for a failed decryption of a file the agent did return.
 */
package com.lordedor.drm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.content.Context;

import java.io.File;

import org.junit.Test;

/** The bridge to the DRM agent: what its failures become for the viewer. */
public class DRMHandlerTest {

    /** An agent that fails: its checks throw, its DRM calls throw its DRMException. */
    public static class Agent {
        public boolean isLoggedIn() {
            throw new IllegalStateException("no session");
        }

        public boolean isAgentActivated() {
            return true;
        }

        public Object createDRMFile(String path) {
            // locked.hwp is checked before the general .hwp case, so it throws. Other .hwp paths
            // get a file, and any other path gets null, giving the tests three separate branches.
            if (path.endsWith("locked.hwp")) {
                throw new com.tf.common.drm.DRMException();
            }
            return path.endsWith(".hwp") ? new AgentFile() : null;
        }

        public void applyDRMFile(String cipher, String decrypted) {
            throw new com.tf.common.drm.DRMException();
        }

        public boolean isDRMFile(String path) {
            throw new IllegalStateException("no session");
        }

        public boolean isAgentInstalled(Context context) {
            return true;
        }

        public void runAgent(Activity activity, Integer requestCode) {
        }
    }

    /** The agent's file, whose decryption fails. */
    public static class AgentFile {
        public boolean isEditable() {
            return false;
        }

        public boolean isWritable() {
            return false;
        }

        public int getOpenCount() {
            return 1;
        }

        public int getPrintCount() {
            return 1;
        }

        public Object getProperties() {
            return null;
        }

        public void decreasePrintCount() {
        }

        public void decreaseOpenCount() {
        }

        public void decryptTo(String path) {
            throw new com.tf.common.drm.DRMException();
        }
    }

    /**
     * JUnit makes a new test instance for each method, so the two tests share no handler state.
     */
    private final DRMHandler handler = new DRMHandler(new Agent());

    @Test
    public void failedChecksReadAsFalse() {
        // Both stub calls throw IllegalStateException, not a DRM error, yet the handler must
        // answer false.
        assertFalse(handler.isLoggedIn());
        assertFalse(handler.isDRMFile("/sdcard/a.hwp"));
    }

    @Test
    public void agentErrorsReachTheCallerAsDRMException() {
        assertThrows(DRMException.class, () -> handler.createDRMFile("/sdcard/locked.hwp"));
        // For a.txt the agent returns null rather than throwing; the handler must still turn that
        // into DRMException.
        assertThrows(DRMException.class, () -> handler.createDRMFile("/sdcard/a.txt"));
        assertThrows(DRMException.class, () -> handler.applyDRMFile(new File("/sdcard/a.hwp"), new File("/sdcard/b.hwp")));
        // Plain a.hwp yields an AgentFile, so creation succeeds and only decryptTo is left to
        // fail.
        DRMFile file = handler.createDRMFile("/sdcard/a.hwp");
        assertThrows(DRMException.class, () -> file.decryptTo("/sdcard/a.plain.hwp"));
    }
}
