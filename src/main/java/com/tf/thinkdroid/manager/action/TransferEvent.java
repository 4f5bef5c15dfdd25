/*
 * Event object with public mutable fields describing a transfer; the source is the object given to
 * the constructor, and continueTransfer starts as false.
 */
package com.tf.thinkdroid.manager.action;

import com.tf.thinkdroid.manager.file.IFile;

import java.util.EventObject;

public class TransferEvent extends EventObject {
    
    public TransferEvent(Object source) {
        super(source);
    }

    public boolean continueTransfer = false;
    public int totalFileCount;
    public IFile destFile;
    public IFile srcFile;
    public int currentFileIndex;
    public long progress;
    
}
