/*
 * Handles local-storage file actions for a file-manager list: it opens files through intents,
 * builds and dispatches a per-row context menu, renames files, creates folders, and guards move,
 * copy and delete before passing them to the base class with local controllers and listeners. The
 * list view must be set with setFileListView before any action runs, because nearly every path
 * reads or refreshes it. onCreateContextMenu stores the pressed row in currentContextMenuSource,
 * and onMenuItemClick reads it back when a choice is made. Work that finishes off the UI path
 * posts its list updates through the message handler. On KitKat and later, changes are refused
 * when the current or destination directory lies on the secondary external volume.
 */
package com.tf.thinkdroid.manager.local;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tf.thinkdroid.common.app.ManagerPreferences;
import com.tf.thinkdroid.common.util.FileUtils;
import com.tf.thinkdroid.manager.MimeTypeMapper;
import com.tf.thinkdroid.common.util.ProductUtils;
import com.tf.thinkdroid.manager.FileActionAdapter;
import com.tf.thinkdroid.manager.FileItem;
import com.tf.thinkdroid.manager.FileListItem;
import com.tf.thinkdroid.manager.FileListView;
import com.tf.thinkdroid.manager.ManagerUtils;
import com.tf.thinkdroid.manager.MediaFileUtils;
import com.tf.thinkdroid.manager.MessageHandler;
import com.tf.thinkdroid.manager.action.CopyController;
import com.tf.thinkdroid.manager.action.DeleteController;
import com.tf.thinkdroid.manager.action.MoveController;
import com.tf.thinkdroid.manager.action.NewFolderController;
import com.tf.thinkdroid.manager.action.RenameController;
import com.tf.thinkdroid.manager.action.local.LocalCopyController;
import com.tf.thinkdroid.manager.action.local.LocalDeleteController;
import com.tf.thinkdroid.manager.action.local.LocalMoveController;
import com.tf.thinkdroid.manager.activity.ExtractActivity;
import com.tf.thinkdroid.manager.activity.FilePropertiesActivity;
import com.tf.thinkdroid.manager.activity.StartDocActivity;
import com.tf.thinkdroid.manager.file.IFile;
import com.tf.thinkdroid.provider.RecentFilesProvider;
import com.seltatec.io.IoUtil;

import java.io.File;

import kr.co.lordedor.hancomviewer.filemanager.R;

/**
 * Serves both as the context-menu builder and as the click listener for every item it adds, so
 * menu clicks come back to onMenuItemClick.
 */
public class LocalFileActionAdapter extends FileActionAdapter implements View.OnCreateContextMenuListener, MenuItem.OnMenuItemClickListener {
	// Menu IDs
	private static final int MENU_OPEN = 0x0001;
	private static final int MENU_RENAME = 0x0002;
	private static final int MENU_MOVE = 0x0003;
	private static final int MENU_COPY = 0x0004;
	private static final int MENU_DELETE = 0x0005;
	private static final int MENU_SEND = 0x0008;
	private static final int MENU_PROPERTIES = 0x0009;
	private static final int MENU_EXTRACT = 0x000a;
	private static final int MENU_VIEW = 0x000b;
	private static final int MENU_EDIT = 0x000c;

	/**
	 * Used for strings, dialogs, activity launches and the content resolver.
	 */
	private Activity activity;
	/**
	 * Null until setFileListView is called; nearly every action dereferences it.
	 */
	private FileListView listView;
	//현재 context menu 을 띄워시 선택된 fileListItem File
	protected FileListItem currentContextMenuSource;
	/**
	 * Shows toasts and progress dialogs and runs posted Runnables; the rename worker thread calls
	 * it as well.
	 */
	private MessageHandler msgHandler;

	public LocalFileActionAdapter(Activity activity, MessageHandler msgHandler) {
		this.activity = activity;
		this.msgHandler = msgHandler;
	}

	public void setFileListView(FileListView listView) {
		this.listView = listView;
	}

	/**
	 * Directories are browsed rather than launched. Files go to the hwp viewer, then to an app
	 * that passes the ProductUtils and license checks, and finally to a system chooser, each step
	 * used only when the one before it did not launch.
	 */
	public void openFile(FileListItem fileItem, String action) {
		Log.i(activity.getPackageName(), "Open File : " + fileItem.name);

		if (!checkValidFileItem(fileItem))
			return;

		LocalFileListItem localFileItem = (LocalFileListItem) fileItem;
		LocalFile file = (LocalFile) fileItem.file;
		
		if (file.isDirectory()) {
			listView.changeDirectory(file);
			return;
		}

		String extention = null;
		String mimeType = null;

		Intent openIntent = null;

		// For items with drmContent, the original extension and MIME type decide the viewer, not
		// the on-disk file name.
		boolean isDRM = localFileItem.drmContent != null;
		if (isDRM) {
			extention = localFileItem.drmContent.orgExtension;
			mimeType = localFileItem.drmContent.orgMimeType;
		}
		else {
			extention = FileUtils.getExtension(file.getName());
			mimeType = MimeTypeMapper.getMimeTypeFromExtension(extention);
		}

		// Stops with a toast when the extension or MIME type is rejected, so the code below can
		// rely on a non-null extension.
		boolean isSupportedFormat = checkSupportedFileType(extention, mimeType);
		if (isSupportedFormat == false) {
			String msgInvalidFormat = activity.getString(R.string.msg_invalid_format);
			Toast.makeText(activity, msgInvalidFormat, Toast.LENGTH_SHORT).show();
			return;
		}

		// When the dedicated viewer intent exists it is launched and the file is recorded in
		// recent files, and the method returns. When it is null, openIntent stays null and the
		// general path below builds one from the given action.
		if (extention.equalsIgnoreCase("hwp") || extention.equalsIgnoreCase("hwt")) {
			openIntent =  ManagerUtils.createHwpViewerIntent(activity);
			if (openIntent != null) {
				Uri fileUri = Uri.fromFile(file);
				openIntent.setDataAndType(fileUri, mimeType);
				activity.startActivity(openIntent);
				
				ContentValues values = new ContentValues();
				values.put("name", fileItem.name);
				values.put("description", fileItem.description);
				values.put("file_path", file.getPath());
				// The recent-files entry stores a copy of the launch intent retargeted at
				// StartDocActivity, serialized with toURI.
				Intent intent = new Intent(openIntent);
				intent.setClass(activity, StartDocActivity.class);
				values.put("intent", intent.toURI());
				
				activity.getContentResolver().insert(RecentFilesProvider.getContentUri(activity), values);
				return;
			}
		}
		
		if (openIntent == null) {
			openIntent = new Intent(action);
		}

		Uri fileUri = Uri.fromFile(file);
		openIntent.setDataAndType(fileUri, mimeType);

		boolean useCommonViewer = false;
		// For extensions ProductUtils recognises, a suite license allows launch on its own;
		// otherwise the license for the extension's group (calc, show or write) decides.
		boolean classViewer = ProductUtils.isSupportedExtension(extention);
		if (classViewer) {
			openIntent.addCategory("com.tf.intent.category.DEFAULT");
			useCommonViewer = ManagerUtils.isValidSuiteLicense(activity);
			if (useCommonViewer==true)
			{
				String pname = "";
				if (pname.equalsIgnoreCase("") == false)
				{
					openIntent.addCategory("com.tf.intent.category.SUITE");
				}
			}
			else
			{
				if (ProductUtils.isCalcExtension(extention)) {
					useCommonViewer = ManagerUtils.isValidCalcLicense(activity);
				}
				else if (ProductUtils.isShowExtension(extention)) {
					useCommonViewer = ManagerUtils.isValidShowLicense(activity);
				}
				else if (ProductUtils.isWriteExtension(extention)) {
					useCommonViewer = ManagerUtils.isValidWriteLicense(activity);
				}
			}
		}

		// Stays true unless the direct launch succeeds, so an ActivityNotFoundException falls
		// through to the chooser instead of failing silently.
		boolean isStartFileMgr = true;
		if (classViewer && useCommonViewer) {
			try {
				activity.startActivityForResult(openIntent, 11);
				isStartFileMgr = false;
			}
			catch (ActivityNotFoundException e) {

			}
		}

		// Reached for extensions ProductUtils does not claim, for a missing license, or after a
		// failed direct launch; both launch paths use request code 11.
		if (!classViewer || isStartFileMgr) {
			Intent intent = Intent.createChooser(openIntent, activity.getText(R.string.open_title));
			openIntent.putExtra("key_filename", file.getAbsolutePath());
			openIntent.putExtra("preview", false);
			openIntent.putExtra("sort_order", 2);
			activity.startActivityForResult(intent, 11);
		}
		
		// Reached for hwp or hwt only when no dedicated viewer intent was created, so the fallback
		// launch is recorded in recent files too.
		if (extention.equalsIgnoreCase("hwp") || extention.equalsIgnoreCase("hwt")) {
	        ContentValues values = new ContentValues();
            values.put("name", fileItem.name);
            values.put("description", fileItem.description);
            values.put("file_path", file.getPath());
            Intent intent = new Intent(openIntent);
            intent.setClass(activity, StartDocActivity.class);
            values.put("intent", intent.toURI());
            
            activity.getContentResolver().insert(RecentFilesProvider.getContentUri(activity), values);
		}
	}
	
	/**
	 * Returns true for "hwt" before any MIME check, so "a.hwt" passes even with a null MIME type.
	 * Otherwise it rejects a null or empty MIME type or extension, and "hwpx" or "bak" ("old.bak"
	 * gives false).
	 */
	private boolean checkSupportedFileType(String ext, String mimeType) {
		boolean isValid = true;
		
		if (ext != null && ext.equalsIgnoreCase("hwt")) {
			return true;
		}
		
		if (mimeType == null || ext == null) {
			isValid = false;		
		} else if (mimeType != null && mimeType.equalsIgnoreCase("")) {
			isValid = false;
		} else if (ext != null && ext.equalsIgnoreCase("")) {
			isValid = false;
		} else if (ext.equalsIgnoreCase("hwpx")) {
			isValid = false;	
		} else if (ext.equalsIgnoreCase("bak")) {
			isValid = false;
		}
		
		return isValid;
	}

	/**
	 * Returns false without a message when no SD card is present. When the file is gone it shows a
	 * toast and schedules a directory refresh as a side effect, so each caller only needs to stop.
	 */
	private boolean checkValidFileItem(FileListItem fileItem) {
		boolean isValid = false;

		if (ManagerUtils.isSdPresent() == false)
			return false;

		LocalFile localFile = (LocalFile) fileItem.file;
		if (localFile.exists() == false) { // none exist
			String srcName = localFile.getName();
			String msg = String.format(activity.getString(R.string.msg_file_not_found), srcName);
			msgHandler.showToast(msg);
			onFileItemNotExist(fileItem);
		}
		else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * The target is chosen now: an "up" row leads to ROOT_DIR, any other row reloads the current
	 * directory. The change runs 500 ms later through the handler.
	 */
	protected void onFileItemNotExist(FileListItem fileItem) {
		final IFile targetDir = fileItem.upToDirectory ? listView.ROOT_DIR : listView.currentDir;
		msgHandler.postDelayed(new Runnable()
		{
			public void run() {
				listView.changeDirectory(targetDir);
			}
		}, 500);
	}

	/**
	 * When the missing directory is a child of the one being shown, its row is looked up now and
	 * then removed on the handler thread, so the list stops offering a destination that no longer
	 * exists.
	 */
	private boolean checkValidDirectory(File directory) {
		boolean isValid = false;

		if (directory.exists() == false) { // none exist
			String dirPath = directory.getPath();
			String msg = String.format(activity.getString(R.string.msg_file_not_found), dirPath);
			msgHandler.showToast(msg);

			final String curretDirPath = listView.currentDir.getPath();
			if (curretDirPath.equals(directory.getParentFile().getPath())) {	// 선택된 대상이 현재 디렉토리의 하위 디렉토리이면 현재 디렉토리 정보 갱신.
				final FileListItem item = listView.findItem(dirPath);
				
				msgHandler.post(new Runnable() {
					@Override
					public void run() {
						listView.removeItem(item);
						listView.notifyDataSetChanged();
						listView.showEmptyView();
					}
				});
			}
		}
		else {
			isValid = true;
		}

		return isValid;
	}

	/**
	 * Items without drmContent can always be sent; protected items follow their forwardAvailable
	 * flag.
	 */
	private boolean forwardAvailable(LocalFileListItem localFileItem) {
		return localFileItem.drmContent == null ? true : localFileItem.drmContent.forwardAvailable;
	}

	/**
	 * Reads item.file at call time, so rename calls it before and after swapping in the new file
	 * to compare the old and new types; directories give null.
	 */
	private String getMimeType(LocalFileListItem localFileItem) {
		String mimeType = null;

		if (localFileItem.file.isDirectory()) {
			mimeType = null;
		}
		else if (localFileItem.drmContent == null) {
			String extention = FileUtils.getExtension(localFileItem.file.getPath());
			mimeType = MimeTypeMapper.getMimeTypeFromExtension(extention);
		}
		else {
			mimeType = localFileItem.drmContent.orgMimeType;
		}

		return mimeType;
	}

	/**
	 * Returns with an empty menu for the "up" row, inside the virtual root, or when the file no
	 * longer exists.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		listView.setContextMenu(menu);
		
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = adapterMenuInfo.position;
		LocalFileListItem item = (LocalFileListItem) listView.getItem(position);
		currentContextMenuSource = item;
	
		if (item.upToDirectory == true)
			return;
	
		if (listView.currentDir instanceof LocalVirtualRoot) {
			return;
		}
		
		if (checkValidFileItem(item) == false)
			return;
	
		IFile file = item.file;
	
		// Header를 부풀리자!
		LayoutInflater inflater = LayoutInflater.from(activity);
		View header = inflater.inflate(R.layout.headerview, null);
		ImageView image = (ImageView) header.findViewById(R.id.header_image);
		// The header gets a separate Drawable built from the row icon's constant state rather than
		// the row's own instance.
		Drawable icon = item.icon.getConstantState().newDrawable();
		image.setImageDrawable(icon);
		TextView text = (TextView) header.findViewById(R.id.header_text);
		text.setText(item.name);
		menu.setHeaderView(header);
	
		// The extension comes from the display name. Only "zip" files get Extract, and folders get
		// no Open, Send or Extract entries.
		String extention = FileUtils.getExtension(item.name);
		if (file.isDirectory() == false) {
			if (extention.equalsIgnoreCase("zip")) {
				menu.add(Menu.NONE, MENU_EXTRACT, Menu.NONE, R.string.menu_extract);
			}
			menu.add(Menu.NONE, MENU_OPEN, Menu.NONE, R.string.menu_open);
			menu.add(Menu.NONE, MENU_RENAME, Menu.NONE, R.string.menu_rename);
			menu.add(Menu.NONE, MENU_MOVE, Menu.NONE, R.string.menu_move);
			menu.add(Menu.NONE, MENU_COPY, Menu.NONE, R.string.menu_copy);
			menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.menu_delete);
	
			boolean forwardAvailable = forwardAvailable(item);
			if (forwardAvailable) {
				menu.add(Menu.NONE, MENU_SEND, Menu.NONE, R.string.menu_send);
			}
	
			menu.add(Menu.NONE, MENU_PROPERTIES, Menu.NONE, R.string.menu_properties);
		}
		else {
			menu.add(Menu.NONE, MENU_RENAME, Menu.NONE, R.string.menu_rename);
			menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.menu_delete);
			menu.add(Menu.NONE, MENU_MOVE, Menu.NONE, R.string.menu_move);
			menu.add(Menu.NONE, MENU_COPY, Menu.NONE, R.string.menu_copy);
			menu.add(Menu.NONE, MENU_PROPERTIES, Menu.NONE, R.string.menu_properties);
		}
	
		// Must run after all items are added, since it only wires the items present at that
		// moment.
		setOnMenuItemClickListener(menu);
	}

	private void setOnMenuItemClickListener(ContextMenu menu) {
		for (int i = 0; i < menu.size(); i++) {
			android.view.MenuItem mi = menu.getItem(i);
			mi.setOnMenuItemClickListener(this);
		}
	}

	/**
	 * Checks the item again because the file may have vanished between showing the menu and the
	 * click. Rename and delete continue through activity dialogs 7 and 8. Move and copy only open
	 * a directory chooser whose result returns under request code 2 or 3.
	 */
	public boolean onMenuItemClick(android.view.MenuItem menuItem) {
		if (listView.getCount() == 0) {
			return false;
		}

		FileListItem selectedItem = currentContextMenuSource;

		if (checkValidFileItem(selectedItem) == false)
			return false;

		// Records the selection on the list view; showConfirmDeleteDialog reads it back through
		// getCurrentItem.
		listView.setCurrentItem(selectedItem);

		switch (menuItem.getItemId()) {
			case MENU_OPEN: {
				openFile(selectedItem, Intent.ACTION_VIEW);
			}
			break;
			case MENU_VIEW: {
				openFile(selectedItem, Intent.ACTION_VIEW);
			}
			break;
			case MENU_EDIT: {
				openFile(selectedItem, Intent.ACTION_EDIT);
			}
			break;
			case MENU_RENAME: {
				activity.showDialog(7);
			}
			break;
			case MENU_DELETE: {
				showConfirmDeleteDialog();
			}
			break;
			case MENU_SEND: {
				send(selectedItem);
			}
			break;
			case MENU_EXTRACT: {
				extract(selectedItem);
			}
			break;
			case MENU_PROPERTIES: {
				showProperties(selectedItem);
			}
			break;
			case MENU_MOVE: {
				String title = activity.getString(R.string.move_title);
				Intent intent = ManagerUtils.createIntentForDiectoryChooser(activity, "local", title);
				
				activity.startActivityForResult(intent, 2);
			}
			break;
			case MENU_COPY: {
				String title = activity.getString(R.string.copy_title);
				Intent intent = ManagerUtils.createIntentForDiectoryChooser(activity, "local", title);
				
				activity.startActivityForResult(intent, 3);
			}
			break;
		}

		return true;
	}

	/**
	 * When the confirmation preference is off, the current item is deleted immediately; otherwise
	 * dialog 8 asks first.
	 */
	private void showConfirmDeleteDialog() {
		boolean confirmDeletion = ManagerPreferences.getInstance(activity).confirmDeletion();
		if (confirmDeletion == false) {
			delete(listView.getCurrentItem());
		}
		else {
			activity.showDialog(8);
		}
	}

	/**
	 * Checks the item again, then hands the file URI to ExtractActivity under request code 12.
	 */
	private void extract(FileListItem selectedItem) {
		if (checkValidFileItem(selectedItem) == false)
			return;

		LocalFile file = (LocalFile) selectedItem.file;

		Intent intent = new Intent(activity, ExtractActivity.class);
		intent.setData(Uri.fromFile(file));
		activity.startActivityForResult(intent, 12);
	}

	/**
	 * Lets the base class turn plain paths into LocalFile objects.
	 */
	@Override
	protected IFile getIFile(String path) {
		return new LocalFile(path);
	}

	// common operation

	@Override
	public void move(FileListItem item, String destDirPath) {
		// External SD Card에 대한 move 작업을 막는다.
		boolean inExtSdcard = checkLocationInExtSdcard(destDirPath);
		// Checks run in order: external volume, source still present, destination still present,
		// same parent, destination inside the source. The first failure ends the move with a
		// toast.
		if (inExtSdcard) {
			msgHandler.showToast(R.string.msg_failed_to_work_in_extsd);
			return;
		}
		
		if (checkValidFileItem(item) == false)
			return;

		File destDir = new File(destDirPath);
		if (checkValidDirectory(destDir) == false)
			return;

		IFile orgFile = item.file;
		// Moving into the directory that already holds the item is refused as a no-op.
		String orgParent = orgFile.getParentIFile().getPath();
		if (orgParent.equals(destDirPath)) {
			msgHandler.showToast(R.string.msg_same_directory);
		} else {
			// A destination that is the source or starts with its path and "/" lies inside the
			// source. For example, moving "/sd/a" into "/sd/a" or "/sd/a/b" is refused, into
			// "/sd/ab/c" it is not.
			if ((destDirPath + "/").startsWith(orgFile.getPath() + "/")) {
				msgHandler.showToast(R.string.msg_cannot_move);
			} else {
				Log.i(activity.getPackageName(), "move : " + item.file.getPath() + ", to : " + destDirPath);
				super.move(item, destDirPath);
			}
		}
	}

	@Override
	protected MoveController createMoveController() {
		return new LocalMoveController();
	}

	@Override
	protected MoveController.MoveListener createMoveListener() {
		return new LocalMoveListener();
	}

	/**
	 * Unlike move there is no same-directory check, and only directory sources are tested for
	 * containment. For example, copying "/sd/a" into "/sd/a/b" is refused because "/sd/a/b/"
	 * starts with "/sd/a/", while "/sd/ab" is allowed.
	 */
	@Override
	public void copy(FileListItem item, String destDirPath) {
		// External SD Card에 대한 copy 작업을 막는다.
		boolean inExtSdcard = checkLocationInExtSdcard(destDirPath);
		if (inExtSdcard) {
			msgHandler.showToast(R.string.msg_failed_to_work_in_extsd);
			return;
		}
		
		if (checkValidFileItem(item) == false)
			return;

		File destDir = new File(destDirPath);
		if (checkValidDirectory(destDir) == false)
			return;

		IFile orgFile = item.file;
		if (orgFile.isDirectory()) {
			String dirPath = destDirPath + "/";
			String orgPath = orgFile.getPath() + "/";
			if (dirPath.startsWith(orgPath)) {
				msgHandler.showToast(R.string.msg_cannot_copy);
				return;
			}
		}

		Log.i(activity.getPackageName(), "copy : " + item.file.getPath() + ", to : " + destDirPath);
		super.copy(item, destDirPath);
	}

	@Override
	protected CopyController createCopyController() {
		return new LocalCopyController();
	}

	@Override
	protected CopyController.CopyListener createCopyListener() {
		return new LocalCopyListener();
	}

	/**
	 * The external-volume test uses the directory being viewed, not the item's own path.
	 */
	@Override
	public void delete(FileListItem item) {
		// External SD Card에 대한 delete 작업을 막는다.
		boolean inExtSdcard = checkCurrentDirInExtSdcard();
		if (inExtSdcard) {
			msgHandler.showToast(R.string.msg_failed_to_work_in_extsd);
			return;
		}
		
		if (checkValidFileItem(item) == false)
			return;
		
		Log.i(activity.getPackageName(), "delete : " + item.file.getPath());
		super.delete(item);
	}

	@Override
	protected DeleteController createDeleteController() {
		return new LocalDeleteController() {
			@Override
			public void deleteFile(File file) throws Exception {
				super.deleteFile(file);
			}
		};
	}

	@Override
	protected DeleteController.DeleteListener createDeleteListener() {
		return new LocalDeleteListener();
	}

	/**
	 * The cache location is derived from the file's URI. Deletion runs on a new thread so the
	 * caller is not blocked, and nothing happens when the directory does not exist.
	 */
	private void removeCache(File file) {
		Uri tempUri = Uri.fromFile(file);
		final String cacheDirPath = FileUtils.getCacheBaseDirFor(activity.getContentResolver(), tempUri);
		File cacheDir = new File(cacheDirPath);
		if (cacheDir.exists() == false) {
			return;
		}

		new Thread() {
			public void run() {
				IoUtil.rmdirs(new File(cacheDirPath));
			}
		}.start();
	}

	/**
	 * Moves the cache directory to the location derived from the new file, so cached data follows
	 * a rename that keeps the type.
	 */
	private void renameCache(File file, File dest) {
		Uri tempUri = Uri.fromFile(file);
		String orgCacheDirPath = FileUtils.getCacheBaseDirFor(activity.getContentResolver(), tempUri);
		File orgCacheDir = new File(orgCacheDirPath);

		if (orgCacheDir.exists() == false)
			return;

		tempUri = Uri.fromFile(dest);
		String newCacheDirPath = FileUtils.getCacheBaseDirFor(activity.getContentResolver(), tempUri);
		File newCacheDir = new File(newCacheDirPath);

		orgCacheDir.renameTo(newCacheDir);
	}

	/**
	 * Guards run in order: external volume, source exists, cleaned name, unchanged name (returns
	 * silently). A clash is refused only when the existing target is the same kind; a file named
	 * like an existing folder passes and is left to renameTo.
	 */
	@Override
	public void rename(final FileListItem item, String renameTo) {
		// External SD Card에 대한 rename 작업을 막는다.
		boolean inExtSdcard = checkCurrentDirInExtSdcard();
		if (inExtSdcard) {
			msgHandler.showToast(R.string.msg_failed_to_work_in_extsd);
			return;
		}
		
		if (checkValidFileItem(item) == false)
			return;

		final LocalFile file = (LocalFile) item.file;
		final String newName = validateName(renameTo, file.isDirectory());
		if (item.name.equals(newName))
			return;

		final File dest = new File(file.getParent(), newName);
		boolean exist = dest.exists();
		if (exist == true) {
			if (file.isDirectory() && dest.isDirectory()) {
				msgHandler.showToast(R.string.msg_exist_folder_name);
				return;
			}
			else if (file.isFile() && dest.isFile()) {
				msgHandler.showToast(R.string.msg_exist_file_name);
				return;
			}
		}

		Log.i(activity.getPackageName(), "rename : " + item.file.getPath() + ", to : " + newName);
		// After a successful rename, the list item is updated on a worker thread with a progress
		// dialog, and the UI refresh is posted back. After a failure, the directory is reloaded
		// and a toast is shown.
		boolean success = file.renameTo(dest);
		if (success) {
			Thread t = new Thread(){
				public void run() {
					msgHandler.showProgressDialog(R.string.msg_processing);

					// A name that makes the file hidden triggers a reload of the current directory
					// instead of only re-sorting.
					if (dest.isHidden()) {
						msgHandler.post(new Runnable() {
							public void run() {
								listView.changeDirectory(listView.currentDir);
							}
						});
					}

					// The old type is read before item.file is replaced and the new one after,
					// with null mapped to "" so the comparison cannot throw. "a.doc" to "b.doc"
					// keeps the cache by renaming it; a change to another extension with a
					// different type drops the thumbnail and deletes the cache.
					LocalFileListItem localItem = (LocalFileListItem) item;
					String orgMimeType = getMimeType(localItem);
					if (orgMimeType == null) {
						orgMimeType = "";
					}

					item.file = new LocalFile(dest.getPath());
					item.name = newName;

					String newMimeType = getMimeType(localItem);
					if (newMimeType == null) {
						newMimeType = "";
					}

					if (localItem.drmContent != null) {
						LocalFileListItem.DrmContent drmContent = localItem.drmContent;
						item.icon = listView.iconMap.getDrmedIcon(item.file.getPath(), drmContent.orgExtension, drmContent.orgMimeType,
								drmContent.isValid);
					}
					else {
						item.icon = listView.iconMap.getIcon(item.file);
					}

					if (orgMimeType.equalsIgnoreCase(newMimeType)) {
						renameCache(file, dest);
					}
					else {
						item.thumbnail = null;
						removeCache(file);
					}

					msgHandler.post(new Runnable() {
						public void run() {
							listView.sort();
							listView.notifyDataSetChanged();
						}
					});

					msgHandler.hideProgressDialog();
				}
			};

			t.start();
		}
		else {
			listView.changeDirectory(listView.currentDir);
			msgHandler.showToast(R.string.msg_rename_failed);
		}
	}

	/**
	 * rename is done directly in this class and never reaches the base class, so no rename
	 * controller or listener is supplied.
	 */
	@Override
	protected RenameController createRenameController() {
		return null;
	}

	@Override
	protected RenameController.RenameListener createRenameListener() {
		return null;
	}

	/**
	 * The name is cleaned with validateName, an existing entry is refused, and mkdir creates a
	 * single level inside parent. On success the new folder is added to the list on the handler
	 * thread.
	 */
	@Override
	public void newFolder(IFile parent, String folderName) {
		// External SD Card에 대한 newFolder 작업을 막는다.
		boolean inExtSdcard = checkCurrentDirInExtSdcard();
		if (inExtSdcard) {
			msgHandler.showToast(R.string.msg_failed_to_work_in_extsd);
			return;
		}
		
		final String name = validateName(folderName, true);

		final LocalFile parentDir = (LocalFile) parent;
		final LocalFile folder = new LocalFile(parentDir, name);
		if (folder.exists()) {
			msgHandler.showToast(R.string.msg_exist_folder_name);
			return;
		}

		Log.i(activity.getPackageName(), "newFolder : " + name + ", parent : " + parent.getPath());
		boolean success = folder.mkdir();
		if (success) {
			msgHandler.post(new Runnable() {
				public void run() {
					listView.updateFile(folder);
					listView.notifyDataSetChanged();
				}
			});
		}
		else {
			msgHandler.showToast(R.string.msg_newfolder_failed);
		}
	}

	/**
	 * newFolder creates folders itself, so no controller or listener is supplied.
	 */
	@Override
	protected NewFolderController createNewFolderController() {
		return null;
	}

	@Override
	protected NewFolderController.NewFolderListener createNewFolerListener() {
		return null;
	}

	/**
	 * Type selection matches openFile. A media-store content URI is preferred over a file URI; for
	 * an unprotected "mp4" with such a URI, the resolver's type replaces the mapped one. A null
	 * type falls back to application/octet-stream.
	 */
	private void send(FileListItem item) {
		Log.i(activity.getPackageName(), "send : " + item.file.getPath());
		LocalFileListItem localItem = (LocalFileListItem) item;
		LocalFile file = (LocalFile) item.file;

		boolean isDRM = localItem.drmContent != null;
		String extention = null;
		String mimeType = null;

		if (isDRM) {
			extention = localItem.drmContent.orgExtension;
			mimeType = localItem.drmContent.orgMimeType;
		}
		else {
			extention = FileUtils.getExtension(file.getName());
			mimeType = MimeTypeMapper.getMimeTypeFromExtension(extention);
		}

		String subject = file.getName() + " - " + activity.getString(R.string.app_name);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);

		Uri fileUri = MediaFileUtils.getMediaContentUri(activity, file.getPath(), mimeType);
		if (fileUri == null) {
			fileUri = Uri.fromFile(file);
		}
		else if (isDRM == false && extention.equalsIgnoreCase("mp4")) {
			mimeType = activity.getContentResolver().getType(fileUri);
		}

		if (mimeType == null)
			mimeType = "application/octet-stream";

		intent.setType(mimeType);
		intent.putExtra(Intent.EXTRA_STREAM, fileUri);

		Intent i = Intent.createChooser(intent, null);
		activity.startActivity(i);
	}

	/**
	 * Passes the file URI and name to FilePropertiesActivity.
	 */
	public void showProperties(FileListItem item) {
		Log.i(activity.getPackageName(), "showProperties : " + item.file.getPath());
		LocalFile file = (LocalFile) item.file;

		Intent intent = new Intent(activity, FilePropertiesActivity.class);
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setData(Uri.fromFile(file));
		intent.putExtra("filename", file.getName());
		activity.startActivity(intent);
	}
	
	
	/**
	 * 파일 명이 유효한지 확인해서 수정.
	 */
	private String validateName(String orgName, boolean isDirectory) {
		// Newlines become spaces, and spaces around the base name are trimmed while the extension
		// is re-appended. For " notes .txt", the last dot is at 7, the base " notes " becomes
		// "notes", and if getExtension gives "txt" the result is "notes.txt". A leading dot (index
		// 0) is not stripped.
		String name = orgName.replace('\n', ' ');

		String ext = FileUtils.getExtension(name);
		boolean hasExtension = ext.length() > 0;

		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		name = name.trim();

		name += hasExtension ? "." + ext : "";
		return name;
	}
	
	/**
	 * Called back by the delete controller: the cache is removed for each plain file deleted, and
	 * the row is removed on the handler thread once the whole item is done.
	 */
	class LocalDeleteListener implements DeleteController.DeleteListener {

		@Override
		public void deleteStarted(FileItem item) {
			msgHandler.showProgressDialog(R.string.msg_processing);
		}

		@Override
		public void deleteItem(FileItem item, IFile currentFile) {
			if(currentFile.isDirectory() == false) {
				LocalFile file = (LocalFile) currentFile;
				removeCache(file);
			}
		}

		@Override
		public void deleteFailed(FileItem item, int errorCode) {
			msgHandler.hideProgressDialog();
			msgHandler.showToast(R.string.msg_delete_failed);
		}

		@Override
		public void deleteFinished(final FileItem item) {
			// update ListView (remove fileListItem)
			msgHandler.post(new Runnable() {
				public void run() {
					listView.removeItem((FileListItem) item);
					listView.notifyDataSetChanged();
					listView.showEmptyView();
				}
			});
			msgHandler.hideProgressDialog();
			msgHandler.showToast(R.string.msg_delete_completed);
		}
	}

	/**
	 * A copied row is added only when the destination is the directory being shown and no entry of
	 * that name is already listed, so overwrites do not duplicate rows.
	 */
	class LocalCopyListener implements CopyController.CopyListener {

		@Override
		public void copyStarted(FileItem item) {
			msgHandler.showProgressDialog(R.string.msg_processing);
		}

		@Override
		public void copyItem(FileItem item, File src, File dest) {
		}

		@Override
		public void copyFailed(FileItem item, int errorCode) {
			msgHandler.showToast(R.string.msg_copy_failed);
			msgHandler.hideProgressDialog();
		}

		@Override
		public void copyFinished(final FileItem item, final IFile destFile, final IFile destDir) {
			if (destDir.getPath().equals(listView.currentDir.getPath())) {
				// update ListView (add fileListItem)
				msgHandler.post(new Runnable() {
					public void run() {
						if (listView.containsFile(destFile.getName()) == false) {
							listView.updateFile(destFile);
							listView.notifyDataSetChanged();
						}
					}
				});
			}
			msgHandler.hideProgressDialog();
			msgHandler.showToast(R.string.msg_copy_completed);
		}
	}

	/**
	 * The source row is always removed on finish, since move refuses the same directory, so the
	 * item never stays in the shown list.
	 */
	class LocalMoveListener implements MoveController.MoveListener {

		@Override
		public void moveStarted(FileItem item) {
			msgHandler.showProgressDialog(R.string.msg_processing);
		}

		@Override
		public void moveFailed(FileItem item, int errorCode) {
			msgHandler.hideProgressDialog();
			msgHandler.showToast(R.string.msg_move_failed);
		}

		@Override
		public void moveFinished(final FileItem item, final IFile destFile, final IFile destDir) {
			// update ListView (remove fileListItem)
			msgHandler.post(new Runnable() {
				public void run() {
					listView.removeItem((FileListItem) item);
					listView.notifyDataSetChanged();
					listView.showEmptyView();
				}
			});
			msgHandler.hideProgressDialog();
			msgHandler.showToast(R.string.msg_move_completed);
		}
	}
	
	/**
	 * 파일 리스트가 있는 경로가 external sd card 인지 검사.
	 * 
	 * true: external SD Card path에 있는 경우에는 move, copy, delete, rename 작업을 막는다.
	 */
	private boolean checkCurrentDirInExtSdcard() {
		// Lets delete, rename and newFolder block work based on where the user is browsing.
		final IFile currentDir = listView.currentDir;
		final String currentDirPath = currentDir.getPath();
		
		return checkLocationInExtSdcard(currentDirPath);
	}
	
	/**
	 * 주어진 path 가 external SD Card의 경로 인지 확인.
	 * 
	 * true: 주어진 path 가 external SD Card의 경로 인 경우.   
	 */
	private boolean checkLocationInExtSdcard(String path) {
		// getExternalFilesDirs exists only from KitKat on, so earlier releases always report
		// false. Entry 1 is the app directory on the first secondary volume and is null when that
		// volume is unavailable. Four getParentFile steps climb from
		// "<volume>/Android/data/<package>/files" to the volume root, for example
		// "/storage/X/Android/data/p/files" to "/storage/X".
		boolean inExtSdcard = false;
		
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {   // earlier than kitkat
            return false;
        }
		
		File[] sdCards = activity.getExternalFilesDirs(null);
		if(sdCards == null || sdCards.length < 2 || sdCards[1] == null) {
			return false;
		}
		
		File extSdCard = (sdCards[1].getParentFile().getParentFile().getParentFile().getParentFile());
		String extSdCardPath = extSdCard.getAbsolutePath();
		
		if (path != null) {
			// The volume root itself and any path under it count as external.
			inExtSdcard = (path + "/").startsWith(extSdCardPath + "/");
		}
		
		return inExtSdcard;
	}
	
}
