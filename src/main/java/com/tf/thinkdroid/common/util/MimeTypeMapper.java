/*
 * Maps a file extension to a MIME type through a static table. The table is filled once at class
 * load from a flat array of extension and type pairs. Lookups lower-case the extension with the US
 * locale, so the result does not depend on the device's language.
 */
package com.tf.thinkdroid.common.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * MIME types of the file extensions the manager knows; null for any other extension.
 */
public class MimeTypeMapper {

	/**
	 * Keys are lower-case extensions without the dot, so ".pdf" finds nothing.
	 */
	private static final HashMap<String, String> TYPES = new HashMap<String, String>();

	static {
		// Even indexes hold extensions and odd indexes their types; the array must keep an even
		// length, or the loop reads past its end.
		String[] table = {
				"hwp", "application/haansofthwp",
				"doc", "application/msword",
				"dot", "application/msword",
				"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
				"dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template",
				"xls", "application/vnd.ms-excel",
				"xlt", "application/vnd.ms-excel",
				"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
				"xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template",
				"ppt", "application/vnd.ms-powerpoint",
				"pps", "application/vnd.ms-powerpoint",
				"pot", "application/vnd.ms-powerpoint",
				"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
				"ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow",
				"potx", "application/vnd.openxmlformats-officedocument.presentationml.template",
				"rtf", "application/rtf",
				"pdf", "application/pdf",
				"txt", "text/plain",
				"xml", "text/xml",
				"csv", "text/csv",
				"htm", "text/html",
				"html", "text/html",
				"zip", "application/zip",
				"apk", "application/vnd.android.package-archive",
				"bmp", "image/bmp",
				"gif", "image/gif",
				"jpg", "image/jpeg",
				"jpeg", "image/jpeg",
				"png", "image/png",
				"tif", "image/tiff",
				"svg", "image/svg+xml",
				"mp4", "video/mp4",
		};
		// A repeated extension would keep the later pair, since put replaces the earlier one.
		for (int i = 0; i < table.length; i += 2) {
			TYPES.put(table[i], table[i + 1]);
		}
	}

	public static String getMimeTypeFromExtension(String extension) {
		// E.g. "JPG" becomes "jpg" and gives image/jpeg, an unknown extension gives null, and null
		// gives null.
		return extension == null ? null : TYPES.get(extension.toLowerCase(Locale.US));
	}
}
