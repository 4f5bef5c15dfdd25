package com.tf.thinkdroid.manager;

import com.tf.thinkdroid.manager.file.IFile;

/**
 * A file entry handed to the file actions: its display name and the file itself.
 */
public class FileItem {

    public String name;

    public IFile file;

    @Override
    public String toString() {
        return name;
    }
}
