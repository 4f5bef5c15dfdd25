/*
 * Serves URLs of the form inner-URL!entry-path by reading the whole inner resource into memory,
 * opening it as an OLE compound file and walking the names in the path down to one entry. The
 * constructor only splits the URL and prepares a document session. connect does the reading and
 * the lookup and caches the entry it finds. getInputStream calls connect and returns that entry's
 * data.
 */
package com.tf.io.protocol.ole;

import com.seltatec.io.DocumentSession;
import com.seltatec.io.RoBinary;
import com.seltatec.ole.Entry;
import com.seltatec.ole.OleFileSystem;
import com.seltatec.ole.OleFileSystemFactory;
import com.seltatec.ole.StorageEntry;
import com.seltatec.ole.StreamEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

public class OleURLConnection extends URLConnection {

	/**
	 * Location of the compound file itself, taken from everything before the first '!'.
	 */
	private URL innerUrl;

	/**
	 * Slash-separated entry names after the '!', including its leading slash, for example
	 * "/Obj/Contents".
	 */
	private String entryPath;

	private DocumentSession session;

	/**
	 * Result of the last completed connect; null until then, and also null when a name along the
	 * path is not found.
	 */
	private Entry entry;

	protected OleURLConnection(URL url) throws MalformedURLException {
		super(url);

		String fileSpec = url.getFile();

		// Splits at the first '!': a file part "file:/tmp/a.doc!/Obj/Contents" gives innerUrl
		// "file:/tmp/a.doc" and entryPath "/Obj/Contents".
		int index = fileSpec.indexOf('!');
		if (index < 0)
			throw new MalformedURLException("no ! found in url spec:"
					+ fileSpec);

		this.innerUrl = new URL(fileSpec.substring(0, index));
		this.entryPath = fileSpec.substring(index + 1);
		this.session = new DocumentSession(innerUrl.toString()) {
			@Override
			protected RoBinary createBinary(String oleFileUri) {
				// Only the path part of the URI is used, and it is opened as a local file.
				URI uri = URI.create(oleFileUri);
				String oleFileName = uri.getPath();
				return RoBinary.createFileRoBinary(new File(oleFileName));
			}

			@Override
			public String getSessionBaseDir() {
				return ".seltatec";
			}
		};
	}

	/**
	 * Drops the first four characters (the "ole:" prefix) and everything from the first '!', so
	 * "ole:file:/a.doc!/x" gives "file:/a.doc"; with no '!', substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String getOleFileUrl(String url) {
		return url.substring(4, url.indexOf('!'));
	}

	@Override
	public void connect() throws IOException {
		if (!connected) {
			OleFileSystem fs = null;
			InputStream in = null;
			OleFileSystemFactory factory = OleFileSystemFactory.getShared();
			in = innerUrl.openStream();
			RoBinary bin;
			try {
				bin = RoBinary.copyFrom(in, (DocumentSession) null, (String) null);
			} finally {
				in.close();
			}
			fs = factory.openFileSystem(bin, session);

			StorageEntry node = fs.getRoot();
			Entry entry = null;
			// StringTokenizer skips empty tokens, so the leading slash and doubled slashes are
			// ignored; an empty path leaves entry null.
			StringTokenizer tokenizer = new StringTokenizer(entryPath, "/");
			while (tokenizer.hasMoreTokens()) {
				entry = node.getEntry(tokenizer.nextToken());
				if (entry instanceof StorageEntry) {
					node = (StorageEntry) entry;
				} else {
					// Only the last path element may be a stream entry. A missing element stops
					// the walk with entry null.
					if (entry != null && tokenizer.hasMoreTokens()) {
						throw new IOException("invalid entry path: "
								+ entryPath + ", the entry " + entry.getName()
								+ " is not a storage entry.");
					} else {
						/* last entry */
						break;
					}
				}
			}
			fs.dispose();
			this.entry = entry;
			// connected is set only after the walk succeeds, so a connect that threw is redone in
			// full on the next call.
			connected = true;
		}
	}

	public String getContentType() {
		return "x-oleobject";
	}

	public InputStream getInputStream() throws IOException {
		connect();

		if (entry == null) {
			throw new FileNotFoundException();
		}

		// A path that ends at a storage passes connect and is rejected only here.
		if (entry instanceof StreamEntry) {
			return ((StreamEntry) entry).createInputStream();
		} else {
			throw new IOException("not a stream entry: " + entry.getName());
		}
	}

	public OutputStream getOutputStream() throws IOException {
		throw new RuntimeException("not supproted?");
	}

}
