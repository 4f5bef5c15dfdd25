package com.tf.io.custom;

/**
 * The root directory of a custom file system. FileSystem loads the class for a protocol as
 * &lt;package&gt;.&lt;scheme&gt;.&lt;Scheme&gt;RootFileObject.
 */
public abstract class CustomRootFileObject extends CustomFileObject {

	public CustomRootFileObject(String pathname) {
		super(pathname);
	}
}
