/*
 * Shows local files in the shared file list and handles moving between directories. Listing runs
 * through the LocalFileSystemView built in createFileSystemView, with this view registered as its
 * listener. Results therefore arrive in listFilesFinished on the listing thread, where items are
 * built and the list rebuild is posted to the message handler. The file filter hides hidden
 * entries unless the hidden-files preference is on, and keeps only files whose extension is in the
 * environment's list, while visible directories always pass. Each successful directory change is
 * saved as the local working directory preference.
 */
package com.tf.thinkdroid.manager.local;

import android.content.Context;
import android.widget.TextView;

import com.tf.thinkdroid.common.app.ManagerPreferences;
import com.tf.thinkdroid.common.util.FileUtils;
import com.tf.thinkdroid.common.util.ProductUtils;
import com.tf.thinkdroid.manager.FileListAdapter;
import com.tf.thinkdroid.manager.FileListItem;
import com.tf.thinkdroid.manager.FileListView;
import com.tf.thinkdroid.manager.ListArrayAdapter;
import com.tf.thinkdroid.manager.ManagerEnvironment;
import com.tf.thinkdroid.manager.ManagerUtils;
import com.tf.thinkdroid.manager.MessageHandler;
import com.tf.thinkdroid.manager.action.ListFilesController;
import com.tf.thinkdroid.manager.file.IFile;
import com.tf.thinkdroid.manager.file.IFileFilter;
import com.tf.thinkdroid.manager.file.IFileSystemView;

import java.util.ArrayList;

import kr.co.lordedor.hancomviewer.filemanager.R;

public class LocalFileListView extends FileListView implements ListFilesController.ListFilesListener {

	/**
	 * The Runnable posted here clears and refills this view, so the handler has to run it on the
	 * thread that owns the view.
	 */
	protected MessageHandler msgHandler;

	public LocalFileListView(Context context, MessageHandler msgHandler) {
		super(context);
		this.msgHandler = msgHandler;
	}

	@Override
	protected IFile createRootDir() {
		return ManagerEnvironment.getLocalRootFile();
	}

	@Override
	protected IFile createStartDir() {
		return ManagerEnvironment.getLocalStartLocationFile();
	}

	@Override
	protected int getSortBy() {
		// Read from preferences under the "local" key on every call, so a sort change made
		// elsewhere applies to the next sort.
		return ManagerPreferences.getInstance(getContext()).getSortBy("local");
	}
	
	@Override
	protected IFileSystemView createFileSystemView() {
		final LocalFileSystemView fsv = new LocalFileSystemView();
		// With this view registered, each listing the returned system view runs ends in
		// listFilesFinished here.
		fsv.addListFilesListener(this);
		return fsv;
	}
	
	@Override
	protected IFileFilter getFileFilter() {
		return new IFileFilter() {
			
			@Override
			public boolean accept(IFile file) {
				LocalFile f = (LocalFile) file;
				// The setting is re-read for every file, and when it is on neither the file's
				// hidden flag nor ManagerUtils.isHiddenFile is consulted.
				boolean showHiddenFiles = ManagerPreferences.getInstance(getContext()).showHiddenFiles();
				if (showHiddenFiles
						|| (!f.isHidden() && !ManagerUtils.isHiddenFile(f.getPath()))) {
					String[] extensions = ManagerEnvironment.getExtensions();
					if (!file.isDirectory()) {
						// The extension is lowercased and then compared ignoring case, so "DOC"
						// matches a "doc" entry; if no entry matches, or the list is empty, the
						// loop ends and the file is rejected.
						String ext = FileUtils.getExtension(f)
								.toLowerCase();
						for (String s : extensions) {
							if (ext.equalsIgnoreCase(s)) {
								return true;
							}
						}
					} else {
						return true;
					}
				}
				return false;
			}
		};
	}

	@Override
	public void changeDirectory(IFile dir) {
		// A path that equals the root's ignoring case is swapped for the ROOT_DIR instance, so a
		// path differing only in letter case still passes the case-sensitive root check in
		// listFilesFinished.
		if (dir.getPath().equalsIgnoreCase(ROOT_DIR.getPath()) ) {
			dir = ROOT_DIR;
		}
		hideContextMenu();
		LocalFile file = (LocalFile) dir;
		if (!file.exists()) {
			String msg = String.format(getString(R.string.msg_file_not_found), dir.getName());
			msgHandler.showToast(msg);
			// A missing directory falls back to the root, which relies on ROOT_DIR.exists()
			// returning true to end the retry.
			changeDirectory(ROOT_DIR);
		} else {
			super.changeDirectory(dir);
			// Saved only after the base class has changed directory, never for a directory that
			// does not exist.
			ManagerPreferences.getInstance(getContext()).setLocalWorkingDirectory(dir.getPath());
		}
	}

	@Override
	public FileListItem createFileListItem() {
		return new LocalFileListItem();
	}

	@Override
	public FileListItem createFileItem(IFile file) {
		// The cast relies on the base class building items through createFileListItem, which
		// returns LocalFileListItem here.
		FileListItem item = super.createFileItem(file);
		LocalFileListItem localItem = (LocalFileListItem) item;
		updateDrmContent(localItem);
		return localItem;
	}
	

	public void updateDrmContent(LocalFileListItem item) {
		if (item.file.isDirectory()) {
			return;
		}
	}
	
	@Override
	protected ListArrayAdapter<FileListItem> createFileListAdapter() {
		return super.createFileListAdapter();
	}
	
	@Override
	public void showEmptyView() {
		// The base class shows the empty view first, and only then is its label replaced.
		super.showEmptyView();

		// Change text by sdcard mounted state
		TextView textView = (TextView) getEmptyView()
				.findViewById(R.id.empty_label);

		// With no SD card present the no-sdcard text is shown, otherwise the no-files text.
		if (!ManagerUtils.isSdPresent()) {
			textView.setText(R.string.msg_no_sdcard);
		} else {
			textView.setText(R.string.msg_no_files);
		}
	}
	
	@Override
	public void listFilesStarted() {
	}

	@Override
	public void listFilesUpdated(IFile file) {
	}

	@Override
	public void listFilesFailed(int errorCode) {
	}

	@Override
	public void listFilesFinished(ArrayList<IFile> files) {
		// Runs on the listing thread, so items are built here and only the view changes are
		// posted.
		final ArrayList<FileListItem> items = new ArrayList<FileListItem>();

		// Every directory but the root gets a leading up-directory entry, compared by exact path
		// string.
		if (!currentDir.getPath().equals(ROOT_DIR.getPath())) {
			FileListItem item = createUpDirectoryItem(currentDir);
			items.add(item);
		}

		// A null result leaves only the up entry, or nothing at the root.
		if (files != null) {
			for (int i = 0; i < files.size(); ++i) {
				FileListItem item = createFileItem(files.get(i));
				items.add(item);
			}
		}

		msgHandler.post(new Runnable() {
			@Override
			public void run() {
				LocalFileListView.this.clear();
				// Only the root with no accepted files gives an empty list; an empty subfolder
				// still shows its up entry instead of the empty view.
				if (items.size() < 1) {
					LocalFileListView.this.showEmptyView();
				} else {
					for (FileListItem item : items) {
						LocalFileListView.this.addItem(item);
					}
					LocalFileListView.this.sort();
				}
				LocalFileListView.this.notifyDataSetChanged();
				// currentDir is read when the Runnable runs, not when the listing finished.
				msgHandler.showToast(currentDir.getPath());
				LocalFileListView.this.requestFocus();
			}
		});

	}
	/**
	 * Enables a row for directories, the up entry and files whose extension ProductUtils accepts
	 * as supported or additional; other rows still show but are not enabled for selection.
	 */
	class DocumentOnlyFileListAdpater extends FileListAdapter {
		public DocumentOnlyFileListAdpater(Context context) {
			super(context);
		}
		
		@Override
		public boolean isEnabled(int position) {
			FileListItem item = getItem(position);
			IFile file = item.file;
			String ext = FileUtils.getExtension(file.getPath());

			boolean isEnable = file.isDirectory() ||
					item.upToDirectory ||
					ProductUtils.isSupportedExtension(ext)
					|| ProductUtils.isAdditionalSupportedExtension(ext);

			return isEnable;
		}
	}
}
