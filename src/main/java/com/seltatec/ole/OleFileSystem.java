/*
 * Gives access to an opened file's root storage and property sets; dispose releases it.
 */
package com.seltatec.ole;

import java.io.InputStream;

public interface OleFileSystem {
	public StorageEntry getRoot();
	public PropertySet createPropertySet(final InputStream in);
	
	public void dispose();
}
