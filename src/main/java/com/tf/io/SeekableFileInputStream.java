/*
 * Reads a file through a RandomAccessFile that opens on first use. Every read, skip and position
 * call reaches it through raf(). mark and reset only save and restore the file pointer, so
 * readlimit has no effect. After close, the next call opens the file again at position 0.
 */
package com.tf.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * A seekable InputStream over a file. The file opens on the first read, so the constructor throws
 * no checked exception.
 */
public class SeekableFileInputStream extends InputStream implements ISeekable {

	private final File file;
	private RandomAccessFile raf;
	private long mark;

	public SeekableFileInputStream(File file) {
		this.file = file;
	}

	private RandomAccessFile raf() throws IOException {
		if (raf == null) {
			raf = new RandomAccessFile(file, "r");
		}
		return raf;
	}

	@Override
	public int read() throws IOException {
		return raf().read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return raf().read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		long pos = raf().getFilePointer();
		// The target stays within [pos, length]: a negative n skips nothing, and a skip past the
		// end stops at the end; e.g. pos 90 of 100 with n 50 moves to 100 and returns 10.
		long to = Math.max(pos, Math.min(raf.length(), pos + n));
		raf.seek(to);
		return to - pos;
	}

	@Override
	public int available() throws IOException {
		// Capped at int range, so more than Integer.MAX_VALUE bytes left reports that maximum.
		return (int) Math.min(Integer.MAX_VALUE, raf().length() - raf.getFilePointer());
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public synchronized void mark(int readlimit) {
		try {
			mark = getPointer();
		} catch (IOException e) {
			// When the file cannot be opened, the mark falls back to the start.
			mark = 0;
		}
	}

	@Override
	public synchronized void reset() throws IOException {
		seek(mark);
	}

	public long getPointer() throws IOException {
		return raf().getFilePointer();
	}

	public void seek(long position) throws IOException {
		raf().seek(position);
	}

	public int size() {
		// Taken from the File rather than the open handle, so it works before the first read and
		// after close.
		return (int) file.length();
	}

	@Override
	public void close() throws IOException {
		if (raf != null) {
			raf.close();
			raf = null;
		}
	}
}
