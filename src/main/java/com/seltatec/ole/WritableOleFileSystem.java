package com.seltatec.ole;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OleFileSystem whose contents can be written back out through writeTo.
 */
public interface WritableOleFileSystem extends OleFileSystem {
	/**
	 * Flush writes and write out to the OutputStream.
	 * 
	 * @param out
	 * @throws IOException
	 */
	public void writeTo(OutputStream out) throws IOException;
}
