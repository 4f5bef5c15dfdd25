/*
 * Runs the same positional-write and after-getBinary checks against the unbuffered file storage,
 * and reads the file back to compare.
 */
package com.seltatec.io;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileByteStorageTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void positionalArrayWriteTakesTheSourceOffset() throws Exception {
		File f = tmp.newFile();
		FileByteStorage s = new FileByteStorage(f);
		s.write("abcdef".getBytes("US-ASCII"));
		// Writes "YZ", taken from source offset 2 rather than from 0, over file offsets 3 and 4,
		// so "abcdef" becomes "abcYZf".
		s.write("..YZ".getBytes("US-ASCII"), 2, 3, 2);
		assertEquals("abcYZf", new String(Files.readAllBytes(f.toPath()), "US-ASCII"));
		s.destory();
	}

	@Test
	public void sizeAndWritesWorkAfterGetBinary() throws Exception {
		File f = tmp.newFile();
		FileByteStorage s = new FileByteStorage(f);
		s.write("ab".getBytes("US-ASCII"));
		s.getBinary();
		assertEquals(2, s.size());
		s.write('c');
		assertEquals("abc", new String(Files.readAllBytes(f.toPath()), "US-ASCII"));
		s.destory();
	}
}
