/*
 * Collects ListFilesListener objects and a parent plus filter, and forwards the started, per-file,
 * failed and finished events to each of them in order. With no run override, starting it as it
 * stands does nothing. Set parent and filter before start() so the started thread sees them.
 */
package com.tf.thinkdroid.manager.action;

import com.tf.thinkdroid.manager.file.IFile;
import com.tf.thinkdroid.manager.file.IFileFilter;

import java.util.ArrayList;
import java.util.Vector;

public class ListFilesController extends Thread {
	/**
	 * Listeners are called in the order they were added; remove drops only the first copy of a
	 * duplicate.
	 */
	protected Vector<ListFilesListener> listeners = new Vector<ListFilesListener>();

	public interface ListFilesListener {
		public void listFilesStarted();
		public void listFilesUpdated(IFile file);
		public void listFilesFailed(int errorType);
		public void listFilesFinished(ArrayList<IFile> list);
	}

	public void addListFilesListener(ListFilesListener l) {
		listeners.add(l);
	}
	public void removeListFilesListener(ListFilesListener l) {
		listeners.remove(l);
	}
	public void fireListFilesStarted() {
		for (ListFilesListener l: listeners) {
			l.listFilesStarted();
		}
	}
	/**
	 * Lets listeners show entries one at a time, before the full list arrives through
	 * listFilesFinished.
	 */
	public void fireListFilesUpdated(IFile file) {
		for (ListFilesListener l: listeners) {
			l.listFilesUpdated(file);
		}
	}
	public void fireListFilesFailed(int errorType) {
		for (ListFilesListener l: listeners) {
			l.listFilesFailed(errorType);
		}
	}
	/**
	 * The same list instance goes to every listener, so a change one listener makes is seen by the
	 * listeners called after it.
	 */
	public void fireListFilesFinished(final ArrayList<IFile> list) {
		for (ListFilesListener l: listeners) {
			l.listFilesFinished(list);
		}
	}

	protected IFile parent;
	protected IFileFilter filter;

	public void setParent(IFile parent) {
		this.parent = parent;
	}
	public void setFileFilter(IFileFilter filter) {
		this.filter = filter;
	}
}
