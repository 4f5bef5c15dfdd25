package com.tf.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Writes to a temporary file and hands that file to its CloseHandler when closed.
 */
public class DelayedOutputStream extends FilterOutputStream {

	public interface CloseHandler {
		/**
		 * Called once, after the temporary file is complete.
		 */
		public void onClose(File tempFile) throws IOException;
	}

	private final File tempFile;
	private final CloseHandler handler;
	private boolean closed = false;

	public DelayedOutputStream(CloseHandler handler) throws IOException {
		this(File.createTempFile("delayed", ".tmp"), handler);
	}

	private DelayedOutputStream(File tempFile, CloseHandler handler) throws IOException {
		super(new FileOutputStream(tempFile));
		this.tempFile = tempFile;
		this.handler = handler;
	}

	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	public void close() throws IOException {
		if (!closed) {
			closed = true;
			super.close();
			handler.onClose(tempFile);
		}
	}
}
