/*
 * A directory-like entry that lists and looks up children by name and has a class id.
 */
package com.seltatec.ole;

public interface StorageEntry extends Entry {

	public String[] getEntryNames();
	public Entry getEntry(String name);
	public byte[] getCLSID();
	public PropertySet getPropertySet(OleFileSystem parent, String name);
	
}
