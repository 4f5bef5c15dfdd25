/*
 * Checks that the file-backed buffered storage writes bytes both at given file offsets and at its
 * end, and that size and appends still work after getBinary. Each test reads the file back with
 * Files.readAllBytes to see what reached the disk.
 */
package com.seltatec.io;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileByteBufferStorageTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void positionalWritesLandAtTheirFileOffset() throws Exception {
		File f = tmp.newFile();
		FileByteBufferStorage s = new FileByteBufferStorage(f);
		s.write("abcdef".getBytes("US-ASCII"));
		s.write((byte) 'X', 1);
		// Copies "YZ", the two bytes at source offset 2, to file offsets 3 and 4, so "aXcdef"
		// becomes "aXcYZf".
		s.write("..YZ".getBytes("US-ASCII"), 2, 3, 2);
		s.write(new byte[2000]);
		// Offset 1500 falls inside the 2000 bytes just appended, so this overwrites in place and
		// the size stays 2006.
		s.write((byte) 'W', 1500);
		assertEquals(2006, s.size());
		byte[] data = Files.readAllBytes(f.toPath());
		assertEquals("aXcYZf", new String(data, 0, 6, "US-ASCII"));
		assertEquals('W', data[1500]);
		s.destory();
	}

	@Test
	public void sizeAndWritesWorkAfterGetBinary() throws Exception {
		File f = tmp.newFile();
		FileByteBufferStorage s = new FileByteBufferStorage(f);
		s.write("ab".getBytes("US-ASCII"));
		s.getBinary();
		assertEquals(2, s.size());
		s.write('c');
		assertEquals(3, s.size());
		assertEquals("abc", new String(Files.readAllBytes(f.toPath()), "US-ASCII"));
		s.destory();
	}
}
