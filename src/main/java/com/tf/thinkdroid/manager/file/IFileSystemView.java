/*
 * Declares listing the entries under a parent IFile through a filter, with no return value.
 */
package com.tf.thinkdroid.manager.file;

public interface IFileSystemView {

	void listFiles(IFile parentFile, IFileFilter filter);	

}
