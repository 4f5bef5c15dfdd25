package com.tf.io.custom;

/**
 * A file object backed by a file of the local file system.
 */
public interface LocalPeerFileObject {
	/**
	 * The absolute path of the local file.
	 */
	public String getLocalFilePath();
}
