/*
 * Extends the list item with upload flags and optional DRM data: original extension and MIME type,
 * validity, and whether forwarding is allowed.
 */
package com.tf.thinkdroid.manager.local;

import com.tf.thinkdroid.manager.FileListItem;

public class LocalFileListItem extends FileListItem {
	public static class DrmContent {

		public String orgExtension;
		public String orgMimeType;
		public boolean isValid;
		public boolean forwardAvailable;
	}

	public boolean isUploading;
	public boolean cancelUpload;

	public DrmContent drmContent;
}
