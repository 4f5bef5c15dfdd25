package com.tf.io;

import java.io.IOException;

/**
 * A stream that can tell and move its read position.
 */
public interface ISeekable {

	long getPointer() throws IOException;

	void seek(long position) throws IOException;

	int size();
}
