/*
 * Builds a small OLE2 compound file with POI that holds the stream Dir/Text, then reads that
 * stream back two ways. One is an ole: URL opened by this package's Handler; the other is
 * SmartOleFileSystem's entry tree.
 */
package com.tf.io.protocol.ole;

import static org.junit.Assert.*;

import com.seltatec.io.DocumentSession;
import com.seltatec.io.RoBinary;
import com.seltatec.ole.OleFileSystemFactory;
import com.seltatec.ole.StorageEntry;
import com.seltatec.ole.StreamEntry;
import com.tf.ole2.PoiFileSystemFactory;
import com.tf.thinkdroid.common.ole.SmartOleFileSystem;
import com.tf.thinkdroid.common.ole.SmartOleFsFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HandlerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private File ole;
	private DocumentSession session;

	@Before
	public void makeOleFile() throws Exception {
		// Installs, as the fallback session, one whose base directory is the temporary folder and
		// which creates no binaries.
		session = new DocumentSession("test") {
			protected RoBinary createBinary(String uri) { return null; }
			public String getSessionBaseDir() { return tmp.getRoot().getPath(); }
		};
		DocumentSession.setFallbackSession(session);
		POIFSFileSystem fs = new POIFSFileSystem();
		fs.createDirectory("Dir").createDocument("Text", new ByteArrayInputStream("inner".getBytes("UTF-8")));
		ole = tmp.newFile("doc.ole");
		FileOutputStream out = new FileOutputStream(ole);
		fs.writeFilesystem(out);
		out.close();
		fs.close();
	}

	/**
	 * Takes a single read of at most 64 bytes, which is enough for the five-byte payload, and then
	 * closes the stream.
	 */
	private static String read(InputStream in) throws Exception {
		byte[] buf = new byte[64];
		String s = new String(buf, 0, in.read(buf), "UTF-8");
		in.close();
		return s;
	}

	@Test
	public void oleUrlReadsStreamInsideFile() throws Exception {
		OleFileSystemFactory.setShared(new PoiFileSystemFactory());
		// The URL joins the container file's URI and the entry path with "!". The path
		// Dir/x/../Text must resolve to Dir/Text for "inner" to be read.
		URL url = new URL(null, "ole:" + ole.toURI() + "!/Dir/x/../Text", new Handler());
		assertEquals("inner", read(url.openStream()));
		try {
			// Opening an entry path that the file does not contain must end in
			// FileNotFoundException.
			new URL(null, "ole:" + ole.toURI() + "!/Missing/Text", new Handler()).openStream();
			fail("missing entry opened");
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void smartFileSystemReadsStreamInsideFile() throws Exception {
		SmartOleFileSystem fs = (SmartOleFileSystem) new SmartOleFsFactory(null)
				.openFileSystem(RoBinary.createFileRoBinary(ole), session);
		StreamEntry text = (StreamEntry) ((StorageEntry) fs.getRoot().getEntry("Dir")).getEntry("Text");
		assertEquals("inner", read(text.createInputStream()));
		fs.dispose();
	}
}
