package com.tf.fastole;

import com.seltatec.io.DocumentSession;
import com.seltatec.io.FileRoBinary;
import com.seltatec.io.RoBinary;
import com.seltatec.ole.Entry;
import com.seltatec.ole.StorageEntry;
import com.seltatec.ole.StreamEntry;
import com.tf.ole2.PoiOleFileSystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

/**
 * An OLE2 file system over a file, which keeps what it extracts as cache items of the document
 * session: the whole file under "/__CACHED__", a stream under its encoded internal path.
 */
public class FastOleFileSystem extends PoiOleFileSystem {

	private static final String CACHED_WHOLE_FILE = "/__CACHED__";

	private final FileRoBinary binary;

	private final DocumentSession session;

	public FastOleFileSystem(FileRoBinary binary, DocumentSession session) throws IOException {
		super(binary);
		this.binary = binary;
		this.session = session;
	}

	/**
	 * The cached file for "/__CACHED__" (the whole file) or for the stream at an internal path
	 * such as "/storage/stream"; it is extracted on the first call and reused after.
	 */
	public File getCacheFile(String path) throws IOException {
		String cacheItemId = path;
		InputStream in;
		if (CACHED_WHOLE_FILE.equals(path)) {
			in = binary.createInputStream();
		} else {
			Entry entry = getRoot();
			StringTokenizer tokenizer = new StringTokenizer(path, "/");
			while (entry instanceof StorageEntry && tokenizer.hasMoreTokens()) {
				entry = ((StorageEntry) entry).getEntry(tokenizer.nextToken());
			}
			if (tokenizer.hasMoreTokens() || !(entry instanceof StreamEntry)) {
				throw new FileNotFoundException(path);
			}
			cacheItemId = Entry.Util.getEncodedInternalPath(entry);
			in = ((StreamEntry) entry).createInputStream();
		}
		try {
			return ((FileRoBinary) RoBinary.copyFrom(in, cacheItemId, session)).getFile();
		} finally {
			in.close();
		}
	}
}
