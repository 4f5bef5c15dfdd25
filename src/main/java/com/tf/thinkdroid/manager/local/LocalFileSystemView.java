/*
 * Lists a directory's children on a new background thread for each request and reports the results
 * to registered listeners. listFiles starts a LocalListFilesThread and records it as the latest.
 * The thread announces the start, reads the children, wraps each as a LocalFile, applies the
 * optional filter and delivers the list only if it is still the latest. Listeners are called on
 * that background thread, not the caller's.
 */
package com.tf.thinkdroid.manager.local;

import com.tf.thinkdroid.manager.action.ListFilesController;
import com.tf.thinkdroid.manager.file.IFile;
import com.tf.thinkdroid.manager.file.IFileFilter;
import com.tf.thinkdroid.manager.file.IFileSystemView;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class LocalFileSystemView implements IFileSystemView {
	
	private Vector<ListFilesController.ListFilesListener> listeners = new Vector<ListFilesController.ListFilesListener>();
	
	/**
	 * Volatile, so each listing thread sees the latest thread stored by listFiles on another
	 * thread.
	 */
	private volatile Thread lastListing;
	
	public void addListFilesListener(ListFilesController.ListFilesListener l) {
		listeners.add(l);		
	}

	public void removeListFilesListener(ListFilesController.ListFilesListener l) {
		listeners.remove(l);
	}

	private void fireListFilesStarted() {
		for (ListFilesController.ListFilesListener l : listeners) {
			l.listFilesStarted();
		}
	}

	private void fireListFilesFinished(ArrayList<IFile> files) {
		for (ListFilesController.ListFilesListener l : listeners) {
			l.listFilesFinished(files);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.tf.thinkdroid.manager.file.IFileSystemView#listFiles(com.tf.thinkdroid.manager.file.IFile, com.tf.thinkdroid.manager.file.IFileFilter)
	 */
	@Override
	public void listFiles(IFile parent, IFileFilter filter) {
		// No earlier listing is stopped, but only the last one started reports its files, so a
		// slower earlier one cannot overwrite them.
		Thread listFiles = new LocalListFilesThread(parent, filter);
		lastListing = listFiles;
		listFiles.start();
	}

	private class LocalListFilesThread extends Thread {

		private IFile parent;
		private IFileFilter filter;

		public LocalListFilesThread(IFile parent, IFileFilter filter) {
			setName("Local List Files");
			this.parent = parent;
			this.filter = filter;
		}
		
		public void run() {
			fireListFilesStarted();

			LocalFile file = (LocalFile) parent;
			// A null array leaves the list empty, and that empty list is still delivered as a
			// finished listing.
			File[] lists = file.listFiles();
			ArrayList<IFile> files = new ArrayList<IFile>();
			if (lists != null) {
				for (int i = 0; i < lists.length; i++) {
					LocalFile localFile = null;
					// Entries that are not already LocalFile are rewrapped by path, so a filter
					// that casts to LocalFile works.
					if (lists[i] instanceof LocalFile) {
						localFile = (LocalFile) lists[i];
					} else {
						localFile = new LocalFile(lists[i].getPath());
					}
					// With no filter, every entry is kept.
					if(filter != null) {
						if(filter.accept(localFile)) {
							files.add(localFile);
						}
					} else {
						files.add(localFile);
					}
				}
			}
			// A dropped thread has already fired its start, so listeners can get a start without a
			// matching finish.
			if (this == lastListing) {
				fireListFilesFinished(files);
			}
		}
	}
}
