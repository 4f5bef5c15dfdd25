/*
 * Holds MoveListener objects and the item and destination directory for a move, and relays
 * started, failed and finished events to every listener in order. There is no per-file event,
 * unlike the copy controller. Without a run override the thread does nothing by itself; set the
 * fields before start().
 */
package com.tf.thinkdroid.manager.action;

import com.tf.thinkdroid.manager.FileItem;
import com.tf.thinkdroid.manager.file.IFile;

import java.util.Vector;

public class MoveController extends Thread {
	protected Vector<MoveListener> listeners = new Vector<MoveListener>();

	public interface MoveListener {
		public void moveStarted(FileItem item);
		public void moveFailed(FileItem item, int errorType);
		public void moveFinished(FileItem item, IFile destFile, IFile destDir);
	}

	public void addMoveListener(MoveListener l) {
		listeners.add(l);
	}
	public void removeMoveListener(MoveListener l) {
		listeners.remove(l);
	}
	public void fireMoveStarted(FileItem item) {
		for (MoveListener l: listeners) {
			l.moveStarted(item);
		}
	}
	/**
	 * fireMoveFaild delivers the moveFailed callback; the method name differs from the listener
	 * method, so search for both.
	 */
	public void fireMoveFaild(FileItem item, int errorType) {
		for (MoveListener l: listeners) {
			l.moveFailed(item, errorType);
		}
	}
	/**
	 * Listeners get both the resulting file and the directory it ended up in.
	 */
	public void fireMoveFinished(FileItem item, IFile destFile, IFile destDir) {
		for (MoveListener l: listeners) {
			l.moveFinished(item, destFile, destDir);
		}
	}

	protected FileItem item;
	protected IFile destDir;

	public void setFileItem(FileItem i) {
		item = i;
	}
	public void setDestDir(IFile dir) {
		destDir = dir;
	}
}
