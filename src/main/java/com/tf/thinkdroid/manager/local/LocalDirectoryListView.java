/*
 * Lists files like LocalFileListView, but only directory rows are enabled, so files show yet
 * cannot be picked.
 */
package com.tf.thinkdroid.manager.local;

import android.content.Context;

import com.tf.thinkdroid.manager.FileListAdapter;
import com.tf.thinkdroid.manager.FileListItem;
import com.tf.thinkdroid.manager.ListArrayAdapter;
import com.tf.thinkdroid.manager.MessageHandler;
import com.tf.thinkdroid.manager.file.IFile;

public class LocalDirectoryListView extends LocalFileListView {

	public LocalDirectoryListView(Context context, MessageHandler msgHandler) {
		super(context, msgHandler);
	}

	@Override
	protected ListArrayAdapter<FileListItem> createFileListAdapter() {
		return new DiectoryFileListAdapter(getContext());
	}

	class DiectoryFileListAdapter extends FileListAdapter {

		public DiectoryFileListAdapter(Context context) {
			super(context);
		}

		/**
		 * A row is enabled exactly when its file is a directory; disabled rows ignore clicks in a
		 * ListView.
		 */
		@Override
		public boolean isEnabled(int position) {
			FileListItem item = getItem(position);
			IFile file = item.file;

			return file.isDirectory();
		}
	}
}
