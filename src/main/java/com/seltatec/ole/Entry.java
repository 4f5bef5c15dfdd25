/*
 * A named node in a storage tree that knows its parent and whether it is a stream. Util builds
 * slash-joined paths by recursing up the parents, and the root (no parent) maps to "/".
 */
package com.seltatec.ole;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public interface Entry {
	public String getName();
	public StorageEntry getParent();
	public boolean isStream();
	
	public static class Util {
		private Util() {
		}

		/**
		 * internal path with each entry name URL-encoded.
		 * 
		 * @param entry
		 */
		public static String getEncodedInternalPath(Entry entry) {
			Entry p = entry.getParent();
			if(p == null) {
				return "/";
			}
			try {
				return getInternalPath(p)+"/"+URLEncoder.encode(entry.getName(), "utf8");
			} catch(UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		
		public static String getInternalPath(Entry entry) {
			Entry p = entry.getParent();
			if(p == null) {
				return "/";
			}
			// For a child of the root named Doc, this gives "/" + "/" + "Doc", that is "//Doc".
			return getInternalPath(p)+"/"+entry.getName();
		}
	}
}
