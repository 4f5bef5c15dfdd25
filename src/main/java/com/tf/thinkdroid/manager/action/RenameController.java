/*
 * Stores RenameListener objects and the item plus target name for a rename, and forwards started,
 * failed and finished events to each listener in order. It defines no run, so the thread does
 * nothing on its own. Call setFileItem and setRenameTo before start() so the started thread sees
 * both values.
 */
package com.tf.thinkdroid.manager.action;

import com.tf.thinkdroid.manager.FileItem;

import java.util.Vector;

public class RenameController extends Thread {
	protected Vector<RenameListener> listeners = new Vector<RenameListener>();

	public interface RenameListener {
		public void renameStarted(FileItem item);
		public void renameFailed(FileItem item, int errorType);
		public void renameFinished(FileItem item, String newName);
	}

	/**
	 * Calls go in the order listeners were added; a duplicate gets each event twice.
	 */
	public void addRenameListener(RenameListener l) {
		listeners.add(l);
	}
	public void removeRenameListener(RenameListener l) {
		listeners.remove(l);
	}
	public void fireRenameStarted(FileItem item) {
		for (RenameListener l: listeners) {
			l.renameStarted(item);
		}
	}
	public void fireRenameFailed(FileItem item, int errorType) {
		for (RenameListener l: listeners) {
			l.renameFailed(item, errorType);
		}
	}
	/**
	 * newName is passed to listeners separately from item.
	 */
	public void fireRenameFinished(FileItem item, String newName) {
		for (RenameListener l: listeners) {
			l.renameFinished(item, newName);
		}
	}

	protected FileItem item;
	protected String renameTo;

	public void setFileItem(FileItem i) {
		item = i;
	}
	public void setRenameTo(String s) {
		renameTo = s;
	}
}
