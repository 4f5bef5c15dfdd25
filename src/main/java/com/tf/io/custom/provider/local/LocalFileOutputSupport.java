/*
 * Handles the close of a DelayedOutputStream by moving its temporary file onto the target file's
 * absolute path.
 */
package com.tf.io.custom.provider.local;

import com.tf.io.DelayedOutputStream;
import com.tf.io.XFUtil;

import java.io.File;
import java.io.IOException;

/**
 * It supports <code>DelayedOutputStream</code>&#39;s <code>CloseHandler</code>.
 */
class LocalFileOutputSupport implements DelayedOutputStream.CloseHandler {
	private static boolean verbose=Boolean.getBoolean("tfo.filesystem.nos.verbose");
	private final File fo;
	
	LocalFileOutputSupport(File fo) {
		this.fo = fo;
	}
	
	/*
	 * @see com.tf.io.DelayedOutputStream.CloseHandler#onClose(java.io.File)
	 */
	public void onClose(File tempFile) throws IOException {
		String destpath = fo.getAbsolutePath(); 
		// Replaces the destination with the finished temporary file through XFUtil.smartRenameTo;
		// its IOException reaches the caller.
		XFUtil.smartRenameTo(tempFile, new File(destpath));
	}
}
