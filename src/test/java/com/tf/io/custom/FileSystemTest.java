package com.tf.io.custom;

import static org.junit.Assert.*;

import com.tf.io.custom.provider.local.LocalFileObject;
import com.tf.io.testfs.mem.MemRootFileObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSystemTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void resolvesCustomRootsAndLocalFiles() throws Exception {
		System.setProperty("tf.custom.protocols", "mem://host/,docs/,,,mem");
		System.setProperty("tfo.protocol.custom.pkgs", "com.tf.io.testfs");
		FileSystem.refreshCustomProtocolHandler();
		assertTrue(FileSystem.resolveRootFile("mem://host/docs/") instanceof MemRootFileObject);
		// user info is cut off before the registered prefix is matched
		assertTrue(FileSystem.resolveRootFile("mem://bob:pw@host/docs/") instanceof MemRootFileObject);
		assertEquals("docs/", CustomFileSystemInfo.getRootPath("mem://host/docs/a.txt"));

		File f = tmp.newFile("a.txt");
		FileObject fo = FileSystem.resolveFile(f.getPath());
		assertTrue(fo instanceof LocalFileObject);
		OutputStream out = fo.getOutputStream();
		out.write("hello".getBytes("UTF-8"));
		out.close();
		File renamed = new File(tmp.getRoot(), "b.txt");
		assertTrue(fo.renameTo(renamed));
		LocalFileObject lfo = (LocalFileObject) FileSystem.resolveFile(renamed.getPath());
		InputStream in = lfo.getInputStream();
		byte[] buf = new byte[16];
		assertEquals("hello", new String(buf, 0, in.read(buf), "UTF-8"));
		in.close();

		assertTrue(lfo.lock());
		assertFalse(lfo.canWrite());
		assertTrue(lfo.unlock());
		assertTrue(lfo.canWrite());
	}
}
