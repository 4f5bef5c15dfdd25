/*
 * Checks that a writable POI storage entry refuses a second storage child or stream child under a
 * name already taken. Each refusal must be a RuntimeException whose cause is an IOException.
 */
package com.tf.ole2;

import static org.junit.Assert.*;

import com.seltatec.io.RoBinary;
import com.seltatec.ole.WritableStorageEntry;

import java.io.IOException;

import org.junit.Test;

public class PoiStorageEntryTest {
	@Test
	public void addingAnEntryUnderATakenNameFails() {
		WritableStorageEntry root = (WritableStorageEntry) new PoiOleFileSystem().getRoot();
		root.addStorageEntry("Dir", new byte[16]);
		root.addStreamEntry("Text", RoBinary.createByteArrayBinary(new byte[] { 1 }));
		// Each kind of duplicate is tried after that name was first added with the same kind of
		// entry.
		try {
			root.addStorageEntry("Dir", new byte[16]);
			fail("storage entry added twice");
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
		try {
			root.addStreamEntry("Text", RoBinary.createByteArrayBinary(new byte[] { 2 }));
			fail("stream entry added twice");
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof IOException);
		}
	}
}
