/*
 * Keeps DeleteListener objects and the item to delete, and relays the started, per-file, failed
 * and finished events to them. There is no run override here, so the deleting itself is not in
 * this class. Call setFileItem before start() so the started thread sees the item.
 */
package com.tf.thinkdroid.manager.action;

import com.tf.thinkdroid.manager.FileItem;
import com.tf.thinkdroid.manager.file.IFile;

import java.util.Vector;

public class DeleteController extends Thread {
	/**
	 * Listeners are called in the order they were added; a duplicate registration gets each event
	 * twice.
	 */
	protected Vector<DeleteListener> listeners = new Vector<DeleteListener>();

	public interface DeleteListener {
		public void deleteStarted(FileItem item);
		public void deleteItem(FileItem item, IFile file);
		public void deleteFailed(FileItem item, int errorType);
		public void deleteFinished(FileItem item);
	}

	public void addDeleteListener(DeleteListener l) {
		listeners.add(l);
	}
	public void removeDeleteListener(DeleteListener l) {
		listeners.remove(l);
	}
	public void fireDeleteStarted(FileItem item) {
		for (DeleteListener l: listeners) {
			l.deleteStarted(item);
		}
	}
	/**
	 * Called once for each file handled, between deleteStarted and either deleteFailed or
	 * deleteFinished.
	 */
	public void fireDeleteItem(FileItem item, IFile file) {
		for (DeleteListener l: listeners) {
			l.deleteItem(item, file);
		}
	}
	public void fireDeleteFailed(FileItem item, int errorType) {
		for (DeleteListener l: listeners) {
			l.deleteFailed(item, errorType);
		}
	}
	public void fireDeleteFinished(FileItem item) {
		for (DeleteListener l: listeners) {
			l.deleteFinished(item);
		}
	}

	protected FileItem item;

	public void setFileItem(FileItem item) {
		this.item = item;
	}
}
