package com.tf.ole2;

import com.seltatec.ole.StorageEntry;
import com.seltatec.ole.StreamEntry;

import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;

/**
 * An Apache POI adapter  for a stream entry 
 */
class PoiStreamEntry implements StreamEntry {
	
    /**
     * The peer POI document entry
     */
	private DocumentEntry peer;
	
    /**
     * The parent storage entry
     */
	private PoiStorageEntry parent;

    /**
     * Creates a new stream entry from the peer and parent 
     * @param inPeer the document entry peer
     * @param inParent the parent storage entry
     */
	public PoiStreamEntry(DocumentEntry inPeer, PoiStorageEntry inParent) {
		peer = inPeer;
		parent = inParent;
	}
	
	/**
	 * Creates an input stream for reading this stream entry
	 */
	public InputStream createInputStream() {
		try {
			return new DocumentInputStream(peer);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Gets the name of this entry
	 */
	public String getName() {
		return peer.getName();
	}

	/**
	 * Returns true because this is a stream entry
	 */
	public boolean isStream() {
		return true;
	}

	
	/**
	 * Gets the parent storage
	 */
	public StorageEntry getParent() {
		return parent;
	}

	/**
	 * Gets the size of this stream document 
	 */
	public int getSize() {
		return peer.getSize();
	}
	
}
