package com.tf.io;

import java.io.File;
import java.io.IOException;

/**
 * Holds the CloseHandler that is handed the temporary file a delayed output stream wrote.
 */
public class DelayedOutputStream {

	public interface CloseHandler {
		/**
		 * Called once, after the temporary file is complete.
		 */
		public void onClose(File tempFile) throws IOException;
	}
}
