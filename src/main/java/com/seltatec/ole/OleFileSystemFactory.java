/*
 * Holds one process-wide factory that opens file systems from RoBinary bytes and a session.
 * setShared must be called before getShared, which otherwise throws IllegalStateException.
 */
package com.seltatec.ole;

import com.seltatec.io.DocumentSession;
import com.seltatec.io.RoBinary;

import java.io.IOException;

public abstract class OleFileSystemFactory {
	private static OleFileSystemFactory shared = null;

	public static OleFileSystemFactory getShared() {
		if (shared == null) {
			throw new IllegalStateException("call setShared() first");
		}
		return shared;
	}

	public static void setShared(OleFileSystemFactory shared) {
		OleFileSystemFactory.shared = shared;
	}
	
	abstract public OleFileSystem openFileSystem(RoBinary fileBytes, DocumentSession session) throws IOException;
}
