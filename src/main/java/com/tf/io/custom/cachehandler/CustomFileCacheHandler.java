package com.tf.io.custom.cachehandler;

import com.tf.io.custom.CustomFileObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gives the streams of a custom file through a cache of the file system module.
 */
public interface CustomFileCacheHandler {
	public InputStream getInputStream(CustomFileObject file) throws IOException;

	public OutputStream getOutputStream(CustomFileObject file) throws IOException;
}
