/*
 * Sniffs a binary's leading bytes to classify it as an OLE compound file, an OOXML package or
 * unknown. The compound signature is tested first and wins. Only if it fails is the zip signature
 * checked, and then the zip is opened and must hold both the package relationships entry and the
 * content types entry. The second of overload builds and brackets its own document session, and
 * does so only when the compound test fails.
 */
package com.tf.thinkdroid.common.util;

import android.content.ContentResolver;

import com.tf.io.CachedZipFile;
import com.tf.thinkdroid.common.app.AndroidDocumentSession;
import com.seltatec.io.DocumentSession;
import com.seltatec.io.RoBinary;

public final class FileType {
	
	/** Unknown Type */
	public static final int TYPE_UNKNOWN = 0;
	
	/** CompoundFile */
	public static final int TYPE_COMPOUND = 1;
	
	/** OOXML Format */
	public static final int TYPE_OOXML = 2;
	
	private static final byte[] COMPOUND_SIGNATURE = { (byte) 0xd0, (byte) 0xcf, 0x11, (byte) 0xe0, (byte) 0xa1, (byte) 0xb1, 0x1a, (byte) 0xe1 };
	private static final byte[] ZIP_SIGNATURE = { 0x50, 0x4b, 0x03, 0x04 };
	
	private FileType() {
		// Do nothing
	}
	
	private static boolean isCompound(RoBinary roBin) {
		boolean result = false;
		
		// The size must be strictly greater than the signature length, so an 8-byte file is never
		// compound; a null binary counts as not compound.
		if (roBin != null && roBin.getSize() > COMPOUND_SIGNATURE.length) {
			for (int i = 0; i < COMPOUND_SIGNATURE.length; i++) {
				if (roBin.get(i) != COMPOUND_SIGNATURE[i]) {
					return result;
				}
			}
			result = true;
		}
		return result;
	}
	
	private static boolean isOOXML(RoBinary roBin, DocumentSession documentSession) {
		boolean result = false;
		
		if (roBin.getSize() > ZIP_SIGNATURE.length) {
			for (int i = 0; i < ZIP_SIGNATURE.length; i++) {
				if (roBin.get(i) != ZIP_SIGNATURE[i]) {
					return result;
				}
			}
		} else {
			return result;
		}
		
		try {
			CachedZipFile zipFile = CachedZipFile.create(roBin, documentSession);
			result = zipFile.hasEntry("_rels/.rels") && zipFile.hasEntry("[Content_Types].xml");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static int of(RoBinary roBin, DocumentSession documentSession) {
		return isCompound(roBin)? TYPE_COMPOUND : isOOXML(roBin, documentSession)? TYPE_OOXML : TYPE_UNKNOWN;
	}
	
	public static int of(RoBinary roBin, String parentUri, ContentResolver cr) {
		int result;
		if (isCompound(roBin)) {
			result = TYPE_COMPOUND;
		} else {
			DocumentSession documentSession = new AndroidDocumentSession(parentUri, cr);
			
			try {
				documentSession.begin();
				if (isOOXML(roBin, documentSession)) {
					result = TYPE_OOXML;
				} else {
					result = TYPE_UNKNOWN;
				}
			} finally {
				// end runs even when detection throws, so each begin is paired with an end.
				documentSession.end();
			}
		}
		
		return result;
	}
}
