/*
 * Hands out SmartOleFileSystem instances that all share the Context given at construction, which
 * they use to reach the ole content provider for large files.
 */
package com.tf.thinkdroid.common.ole;

import android.content.Context;

import com.seltatec.io.DocumentSession;
import com.seltatec.io.RoBinary;
import com.seltatec.ole.OleFileSystem;
import com.seltatec.ole.OleFileSystemFactory;

import java.io.IOException;

/**
 * A factory that opens a {@link RoBinary} as a {@link SmartOleFileSystem}.
 */
public class SmartOleFsFactory extends OleFileSystemFactory {

	private Context cxt;

	public SmartOleFsFactory(Context cxt) {
		super();
		this.cxt = cxt;
	}

	@Override
	public OleFileSystem openFileSystem(RoBinary roBinary,
			DocumentSession session) throws IOException {
		// Failures, including a binary that is not file-backed, arrive as RuntimeException rather
		// than IOException.
		return new SmartOleFileSystem(roBinary, session, cxt);
	}
}
