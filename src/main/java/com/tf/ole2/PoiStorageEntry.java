package com.tf.ole2;

import com.seltatec.io.RoBinary;
import com.seltatec.ole.Entry;
import com.seltatec.ole.OleFileSystem;
import com.seltatec.ole.PropertySet;
import com.seltatec.ole.StorageEntry;
import com.seltatec.ole.StreamEntry;
import com.seltatec.ole.WritableStorageEntry;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hpsf.ClassID;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;

/**
 * An Apache POI adapter  for a storage entry 
 */
class PoiStorageEntry implements WritableStorageEntry {
	
	/**
	 * The Apache POI peer object
	 */
    private DirectoryEntry peer = null;
    
    /**
     * The parent storage entry
     */
	private PoiStorageEntry parent = null;
	
    /**
     * A map of entries mapped to their names
     */
    private Map<String,Entry> entriesMap = null;	

    /**
     * Creates a new entry from the peer
     * @param inPeer the peer storage entry
     * @param inParent the parent entry
     */
    PoiStorageEntry(DirectoryEntry inPeer, PoiStorageEntry inParent) {
		peer = inPeer;
		parent = inParent;
    }


	/**
     * Adds a new storage entry with the specified name and class id  
	 * @param inName the entry name
	 * @param inClsId the class id 
	 * @return the new storage entry
	 */
	public WritableStorageEntry addStorageEntry(String inName, byte[] inClsId) {
		DirectoryEntry newDir = null;
		try {
			newDir = peer.createDirectory(inName);
			newDir.setStorageClsid(new ClassID(inClsId, 0));
		}
		catch (IOException ex) {
			throw new RuntimeException(ex);
		}
		return new PoiStorageEntry(newDir, this);
	}

    /**
     * Adds a new stream entry with the specified name and input RO binary 
	 * @param inName the entry name
	 * @param inRobin the binary holding the stream content
	 * @return the new stream entry
     */
	public StreamEntry addStreamEntry(String inName, RoBinary inRobin) {
        InputStream in = inRobin.createInputStream();
        DocumentEntry newDoc = null;
        try {
			newDoc = peer.createDocument(inName, in);
			in.close();
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
		return new PoiStreamEntry(newDoc, this);
	}

    /**
     * Gets the storage class ID 
	 */
	public byte[] getCLSID() {
		return peer.getStorageClsid().getBytes();
	}

	/**
	 * Get an entry with the specified name
	 */
	public Entry getEntry(String inName) {

        Entry ret = null;
		if (entriesMap != null) {
			ret = entriesMap.get(inName);
			if (ret != null) {
				return ret;
			}
		}
		org.apache.poi.poifs.filesystem.Entry poiEntry = null;
		
		try {
			poiEntry = peer.getEntry(inName);
		} catch (FileNotFoundException e) {
			// return null
		} 
		if(poiEntry != null) {
			if (entriesMap == null) {
				entriesMap = new HashMap<String, Entry>();
			}
			
			if(poiEntry.isDirectoryEntry()) {
				ret = new PoiStorageEntry((DirectoryEntry) poiEntry, this);
			} else {
				ret = new PoiStreamEntry((DocumentEntry)poiEntry, this);
			}
			
			entriesMap.put(inName, ret);
		}
		return ret;
	}

	/**
	 * Get the names of the entries in this entry
	 */
	public String[] getEntryNames() {
		
        Iterator poiEntries = peer.getEntries();
        List<String> names = new ArrayList<String>();
        while(poiEntries.hasNext()) {
        	names.add(((org.apache.poi.poifs.filesystem.Entry) poiEntries.next()).getName());
        }
        String[] namesArray = new String[names.size()];
        names.toArray(namesArray);
        return namesArray;
    }

    /**
     * Gets the name of the entry
	 */
	public String getName() {
		return peer.getName();
	}

    /**
     * Returns false because this is a storage entry
     */
	public boolean isStream() {
		return false;
	}

    /**
     * Gets the parent storage entry
     */
	public StorageEntry getParent() {
		return parent;
	}

    /**
     * Reads the property set stored in the stream entry with the specified name
     */
    public PropertySet getPropertySet(OleFileSystem inFs, String inName) {
        StreamEntry propStm = (StreamEntry) getEntry(inName);
		PropertySet ps = null;
		if (propStm == null) {
		} else {
			InputStream in = propStm.createInputStream();
            ps = inFs.createPropertySet(in);
            try {
				in.close();
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}
		}
		return ps;
    }

    /**
	 * Sets the class id for this storage
	 */
	public void setCLSID(byte[] inClassId) {
		peer.setStorageClsid(new ClassID(inClassId, 0));
	}
}
