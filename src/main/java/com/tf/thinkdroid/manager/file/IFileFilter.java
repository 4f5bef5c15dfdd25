/*
 * Declares a test that accepts or rejects a single IFile.
 */
package com.tf.thinkdroid.manager.file;

public interface IFileFilter {

	boolean accept(IFile iFile);
}
