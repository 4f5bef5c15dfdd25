package com.tf.fastole;

import com.seltatec.io.DocumentSession;
import com.seltatec.io.FileRoBinary;
import com.seltatec.io.RoBinary;
import com.tf.ole2.PoiOleFileSystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * An OLE2 file system over a file, which keeps the whole file as a cache item of the document
 * session.
 */
public class FastOleFileSystem extends PoiOleFileSystem {

	private final FileRoBinary binary;

	private final DocumentSession session;

	public FastOleFileSystem(FileRoBinary binary, DocumentSession session) throws IOException {
		super(binary);
		this.binary = binary;
		this.session = session;
	}

	/**
	 * The cached copy of the whole file under the cache item id path ("/__CACHED__"); it is
	 * extracted on the first call and reused after.
	 */
	public File getCacheFile(String path) throws IOException {
		InputStream in = binary.createInputStream();
		try {
			return ((FileRoBinary) RoBinary.copyFrom(in, path, session)).getFile();
		} finally {
			in.close();
		}
	}
}
