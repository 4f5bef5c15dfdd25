/*
 * A leaf entry that holds data of a known size and can be read as a stream.
 */
package com.seltatec.ole;

import java.io.InputStream;

public interface StreamEntry extends Entry {
	public int getSize();
	public InputStream createInputStream();
}
