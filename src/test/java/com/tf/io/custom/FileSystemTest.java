/*
 * Exercises how FileSystem resolves plain paths to local file objects, and how those objects
 * stream, rename, lock, move and find their parents. Also covers registering custom protocol types
 * from a system property.
 */
package com.tf.io.custom;

import static org.junit.Assert.*;

import com.tf.io.custom.provider.local.LocalFileObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSystemTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void resolvesLocalFiles() throws Exception {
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

		// While the file is locked it reports that it cannot be written, and unlocking restores
		// write access.
		assertTrue(lfo.lock());
		assertFalse(lfo.canWrite());
		assertTrue(lfo.unlock());
		assertTrue(lfo.canWrite());
	}

	@Test
	public void localFileObjectsMoveAndHaveNoParentAtTheTop() throws Exception {
		LocalFileObject from = new LocalFileObject(tmp.newFile("c.txt"));
		LocalFileObject to = new LocalFileObject(new File(tmp.getRoot(), "d.txt"));
		assertTrue(from.moveTo(to));
		assertTrue(to.exists());
		// Both the filesystem root and a bare relative name with no directory part have no parent
		// object.
		assertNull(new LocalFileObject("/").getParentObject());
		assertNull(new LocalFileObject("e.txt").getParentObject());
	}

	@Test
	public void typeListEndingInSeparatorRegistersItsTypes() {
		// The type list ends in the separator, so this checks that a trailing empty item does not
		// stop ftp from being registered.
		System.setProperty("tf.custom.protocols.typelist", "ftp|");
		try {
			FileSystem.refreshCustomProtocolHandler();
			assertTrue(FileSystem.getFileProtocolTypeMap().containsKey("ftp"));
		} finally {
			// Removing both the property and the map entry in finally keeps later tests from
			// seeing either, even when the assertion fails.
			System.clearProperty("tf.custom.protocols.typelist");
			FileSystem.getFileProtocolTypeMap().remove("ftp");
		}
	}
}
