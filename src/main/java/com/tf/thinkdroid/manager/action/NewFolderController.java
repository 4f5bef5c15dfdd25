/*
 * Keeps NewFolderListener objects plus the parent and folder name, and passes started, failed and
 * finished events to each listener in order. Each event carries the parent and name, so one
 * listener can tell concurrent requests apart. The class has no run override; set both fields
 * before start() so the started thread sees them.
 */
package com.tf.thinkdroid.manager.action;

import com.tf.thinkdroid.manager.file.IFile;

import java.util.Vector;

public class NewFolderController extends Thread {
	protected Vector<NewFolderListener> listeners = new Vector<NewFolderListener>();

	public interface NewFolderListener {
		public void newFolderStarted(IFile parent, String name);
		public void newFolderFailed(IFile parent, String name, int errorType);
		public void newFolderFinished(IFile parent, String name, IFile newFolder);
	}

	/**
	 * A listener added twice receives every event twice; remove takes out only one copy.
	 */
	public void addNewFolderListener(NewFolderListener l) {
		listeners.add(l);
	}
	public void removeNewFolderListener(NewFolderListener l) {
		listeners.remove(l);
	}
	public void fireNewFolderStarted(IFile parent, String name) {
		for (NewFolderListener l: listeners) {
			l.newFolderStarted(parent, name);
		}
	}
	public void fireNewFolderFailed(IFile parent, String name, int errorType) {
		for (NewFolderListener l: listeners) {
			l.newFolderFailed(parent, name, errorType);
		}
	}
	/**
	 * newFolder is the created folder, passed alongside the parent and requested name.
	 */
	public void fireNewFolderFinished(IFile parent, String name, IFile newFolder) {
		for (NewFolderListener l: listeners) {
			l.newFolderFinished(parent, name, newFolder);
		}
	}

	protected IFile parent;
	protected String folderName;

	public void setParent(IFile p) {
		parent = p;
	}
	public void setFolderName(String s) {
		folderName = s;
	}
}
