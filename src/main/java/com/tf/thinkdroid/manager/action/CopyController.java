/*
 * Holds a list of CopyListener objects plus the item and destination directory for a copy job. The
 * class does not override run, so starting it as it stands does nothing; its fire methods send
 * each copy event to every registered listener. Set the fields and add listeners before start().
 */
package com.tf.thinkdroid.manager.action;

import com.tf.thinkdroid.manager.FileItem;
import com.tf.thinkdroid.manager.file.IFile;

import java.io.File;
import java.util.Vector;

public class CopyController extends Thread {
	/**
	 * Listeners are called in the order they were added. Adding one twice makes it receive every
	 * event twice, and remove drops only the first copy.
	 */
	protected Vector<CopyListener> listeners = new Vector<CopyListener>();

	public interface CopyListener {
		public void copyStarted(FileItem item);
		public void copyItem(FileItem item, File source, File dest);
		public void copyFailed(FileItem item, int errorType);
		public void copyFinished(FileItem item, IFile destFile, IFile destDir);
	}

	public void addCopyListener(CopyListener copyListener) {
		listeners.add(copyListener);
	}
	public void removeCopyListener(CopyListener copyListener) {
		listeners.remove(copyListener);
	}
	/**
	 * Each fire method calls the listeners synchronously on the calling thread, so a slow listener
	 * holds up the code that fires the event.
	 */
	public void fireCopyStarted(FileItem item) {
		for (CopyListener l: listeners) {
			l.copyStarted(item);
		}
	}
	public void fireCopyItem(FileItem item, File source, File dest) {
		for (CopyListener l: listeners) {
			l.copyItem(item, source, dest);
		}
	}
	public void fireCopyFailed(FileItem item, int errorType) {
		for (CopyListener l: listeners) {
			l.copyFailed(item, errorType);
		}
	}
	public void fireCopyFinished(FileItem item, IFile destFile, IFile destDir) {
		for (CopyListener l: listeners) {
			l.copyFinished(item, destFile, destDir);
		}
	}

	/**
	 * Writes made before Thread.start() are visible to the started thread; changing these after
	 * start has no such guarantee.
	 */
	protected FileItem item;
	protected IFile destDir;

	public void setFileItem(FileItem i) {
		item = i;
	}
	public void setDestDir(IFile dir) {
		destDir = dir;
	}
}
