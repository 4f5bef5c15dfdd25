package com.tf.io.custom;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The root directory of a custom file system. FileSystem loads the class for a protocol as
 * &lt;package&gt;.&lt;scheme&gt;.&lt;Scheme&gt;RootFileObject.
 */
public abstract class CustomRootFileObject extends CustomFileObject {

	public CustomRootFileObject(String pathname) {
		super(pathname);
	}

	public CustomRootFileObject(FileObject parent, String pathname) {
		super(parent, pathname);
	}

	public boolean isDirectory() {
		return true;
	}

	public boolean isFile() {
		return false;
	}

	public InputStream getInputStream() throws IOException {
		throw new IOException("root is a directory: " + getAbsolutePath());
	}

	public OutputStream getOutputStream() throws IOException {
		throw new IOException("root is a directory: " + getAbsolutePath());
	}
}
