/*
 * Adapts java.io.File to IFile by forwarding to File, except that a directory's size is its entry
 * count and parents are rewrapped as LocalFile.
 */
package com.tf.thinkdroid.manager.local;

import com.tf.thinkdroid.manager.file.IFile;

import java.io.File;

public class LocalFile extends File implements IFile {

    public LocalFile(LocalFile dir, String name) {
        super(dir, name);
    }

    public LocalFile(String path) {
        super(path);
    }
    
    public String getName() {
        return super.getName();
    }
    
    public String getPath() {
        return super.getPath();
    }
    
    /**
     * For a directory the size is its number of entries, e.g. 3 for a folder holding a.txt, b.txt
     * and sub, or 0 when the listing fails; a file returns its length in bytes.
     */
    public long getSize() {
        if (isDirectory()) {
            String[] list = super.list();
            return list == null ? 0 : list.length;
        }
        return super.length();
    }
    
    public boolean isDirectory() {
        return super.isDirectory();
    }
    
    /**
     * getParentFile returns a plain File, so the parent is rewrapped as LocalFile to satisfy
     * IFile. Null when the path has no parent.
     */
    public IFile getParentIFile() {
        File parent = super.getParentFile();
        if(parent instanceof LocalFile){
            parent = (LocalFile)parent;
        } else if (parent != null) {
            parent = new LocalFile(parent.getPath());
        }
        return (IFile) parent;
    }
    
    public long getLastModified() {
        return super.lastModified();
    }
}
