package com.tf.io;

import com.seltatec.io.DocumentSession;
import com.seltatec.io.FileRoBinary;
import com.seltatec.io.RoBinary;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A zip archive whose entries, once read, are kept as files of the document session.
 */
public class CachedZipFile {

	private final ZipFile zip;
	private final DocumentSession session;
	private final Map<String, RoBinary> cache = new HashMap<String, RoBinary>();

	private CachedZipFile(ZipFile zip, DocumentSession session) {
		this.zip = zip;
		this.session = session;
	}

	/**
	 * Opens the binary as a zip; a binary that is not a file is first copied into the session.
	 */
	public static CachedZipFile create(RoBinary bin, DocumentSession session) throws IOException {
		File file;
		if (bin instanceof FileRoBinary) {
			file = ((FileRoBinary) bin).getFile();
		} else {
			file = session.createTempFile("zip");
			OutputStream out = new FileOutputStream(file);
			try {
				bin.writeTo(out);
			} finally {
				out.close();
			}
		}
		return new CachedZipFile(new ZipFile(file), session);
	}

	public boolean hasEntry(String name) {
		return zip.getEntry(name) != null;
	}

	public Enumeration<String> entries() {
		List<String> names = new ArrayList<String>();
		for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
			names.add(e.nextElement().getName());
		}
		return Collections.enumeration(names);
	}

	/**
	 * The entry's content, extracted into the session on the first call.
	 */
	private synchronized RoBinary getEntryBinary(String name) throws IOException {
		RoBinary bin = cache.get(name);
		if (bin == null) {
			ZipEntry entry = zip.getEntry(name);
			if (entry == null) {
				throw new FileNotFoundException(name);
			}
			InputStream in = zip.getInputStream(entry);
			try {
				bin = RoBinary.copyFrom(in, session, "zipentry");
			} finally {
				in.close();
			}
			cache.put(name, bin);
		}
		return bin;
	}

	public InputStream getInputStream(String name) throws IOException {
		return getEntryBinary(name).createInputStream();
	}
}
