/*
 * Reads from a byte array through a movable position. seek sets that position directly and skip
 * moves it by n with no bounds check. Once the position is at or past the end, reads return -1.
 */
package com.seltatec.io;

import com.tf.io.ISeekable;

import java.io.IOException;
import java.io.InputStream;

public class SeekableByteArrayInputStream extends InputStream implements ISeekable {

	private byte[] bytes;
	private int pointer = 0;
	
	public SeekableByteArrayInputStream(byte[] bytes) {
		this.bytes = bytes;
	}

	public int available() throws IOException {
		return size() - pointer;
	}

	public long getPointer() throws IOException {
		return pointer;
	}

	public synchronized int read() {
		// Masking with 0xff keeps byte values in 0..255, so only end of data gives -1.
		return pointer >= bytes.length ? -1 : (bytes[pointer++] & 0xff);
	}

	public synchronized int read(byte[] b, int off, int len) {
		int left = bytes.length - pointer;
		final int readCount;
		if(left <= 0) {
			readCount = -1;
		} else {
			readCount = Math.min(left, len);
			System.arraycopy(bytes, pointer, b, off, readCount);
			pointer += readCount;
		}
		
		return readCount;
	}

	public void seek(long pos) throws IOException {
		pointer = (int)pos;
	}

	public int size() {
		return bytes.length;
	}

	public synchronized long skip(long n) {
		pointer += n;
		return n;
	}
}
