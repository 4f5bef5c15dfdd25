/*
 * Declares a file entry with a name, path, modification time, size, directory flag and parent.
 */
package com.tf.thinkdroid.manager.file;

public interface IFile {

    String getName();

    String getPath();

    long getLastModified();

    long getSize();

    boolean isDirectory();
    
    IFile getParentIFile();

}
