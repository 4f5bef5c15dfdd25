/*
 * Deletes a local file or folder tree on the controller's thread. It fires started, then one item
 * event per entry, then finished; if any entry can't be removed it fires failed with code 0
 * instead.
 */
package com.tf.thinkdroid.manager.action.local;

import com.tf.thinkdroid.manager.action.DeleteController;
import com.tf.thinkdroid.manager.local.LocalFile;

import java.io.File;
import java.io.IOException;

/**
 * Deletes a local file or folder with its contents, reporting each deleted entry.
 */
public class LocalDeleteController extends DeleteController {

	@Override
	public void run() {
		fireDeleteStarted(item);
		try {
			deleteFile(new File(item.file.getPath()));
		} catch (Exception e) {
			fireDeleteFailed(item, 0);
			return;
		}
		fireDeleteFinished(item);
	}

	public void deleteFile(File file) throws Exception {
		if (!deleteAll(file)) {
			throw new IOException("cannot delete " + file);
		}
	}

	private boolean deleteAll(File file) {
		// listFiles is null for a plain file, so the loop is skipped. Children go first because
		// File.delete removes only empty folders, and the walk stops at the first failure.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				if (!deleteAll(child)) {
					return false;
				}
			}
		}
		// The event fires before the delete, so an entry is reported even when its removal then
		// fails.
		fireDeleteItem(item, new LocalFile(file.getPath()));
		return file.delete();
	}
}
