package com.tf.ole2;

import com.seltatec.io.RoBinary;
import com.seltatec.ole.PropertySet;
import com.seltatec.ole.StorageEntry;
import com.seltatec.ole.WritableOleFileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * An Apache POI based implementation of WritableOleFileSystem
 * @see POIFSFileSystem
 */
public class PoiOleFileSystem implements WritableOleFileSystem {
    
    /**
     * The peer POI file system instance
     */
	private POIFSFileSystem peer = null;

    /**
     * An adapter object on the document root
     */
	private PoiStorageEntry root = null;

    /**
     * Creates a new filesystem
     */
	public PoiOleFileSystem() {
		peer = new POIFSFileSystem();
	}

    /**
     * Creates a new filesystem from the specified robinary
     * @param inRobin the robinary
     * @throws IOException if the binary cannot be read
     */
	public PoiOleFileSystem(RoBinary inRobin) throws IOException {
        InputStream in = inRobin.createInputStream();
        try {
            peer = new POIFSFileSystem(in);
        } finally {
            in.close();
        }
	}

    /**
     * Ensures that the root entry adapter exists
     */
	private void ensureRoot() {
		if (root == null) {
			root = new PoiStorageEntry(peer.getRoot(), null);
		}
	}

    /**
     * Creates a property set from an input stream
     * @param inStream the input stream
     * @return the new propertyset
     */
	public PropertySet createPropertySet(InputStream inStream) {
		return new PoiPropertySet(inStream);
	}

    /**
     * Disposes the current filesystem peer
     */
	public void dispose() {
		peer = null;
	}

    /**
     * Gets the root storage entry
     * @return the root storage entry
     */
	public StorageEntry getRoot() {
		ensureRoot();
		return root;
	}

    /**
     * Writes the current file system to a stream
     * @param inOut the out stream
     * @throws IOException if writing fails
     */
	public void writeTo(OutputStream inOut) throws IOException {
		peer.writeFilesystem(inOut);
	}
}
