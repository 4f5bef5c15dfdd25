/*
 * A storage entry that can add child streams backed by RoBinary data and child storages, and can
 * set its class id.
 */
package com.seltatec.ole;

import com.seltatec.io.RoBinary;

public interface WritableStorageEntry extends StorageEntry {
	public StreamEntry addStreamEntry(String name, RoBinary data);
	public WritableStorageEntry addStorageEntry(String name, byte[] bytes);
	public void setCLSID(byte[] clsidBuf);
}
