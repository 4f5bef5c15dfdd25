/*
 * Shows the local file browser: an anonymous LocalFileListView fills the screen, taps open files
 * through LocalFileActionAdapter, and the options menu and managed dialogs drive create, rename,
 * delete and sort. The listing callbacks keep mListingInProgress current, and the menu stays
 * hidden while a listing runs. The current directory survives a configuration restart through
 * onRetainNonConfigurationInstance. onPause and onResume compare the directory's modification time
 * and reload the directory if it changed in the meantime. Results from other activities (move,
 * copy, refresh, extraction) and dialog dismissals act on the list's current item.
 */
package com.tf.thinkdroid.manager.local;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tf.thinkdroid.common.app.ManagerPreferences;
import com.tf.thinkdroid.manager.FileListItem;
import com.tf.thinkdroid.manager.ManagerActivity;
import com.tf.thinkdroid.manager.ManagerUtils;
import com.tf.thinkdroid.manager.dialog.ConfirmDeleteDialog;
import com.tf.thinkdroid.manager.dialog.NewFileDialog;
import com.tf.thinkdroid.manager.dialog.RenameDialog;
import com.tf.thinkdroid.manager.dialog.SortByDialog;
import com.tf.thinkdroid.manager.file.IFile;
import com.tf.thinkdroid.manager.receiver.MediaMountReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import kr.co.lordedor.hancomviewer.filemanager.R;

public class LocalActivity extends ManagerActivity implements
		DialogInterface.OnDismissListener {

	/**
	 * Row positions in R.array.newitem, used both to pick each row's icon and to dispatch clicks
	 * in the new-item chooser (dialog 2).
	 */
	private static final int NEW_FOLDER = 0;
	private static final int NEW_DOCUMENT = 1;
	private static final int NEW_SPREADSHEET = 2;
	private static final int NEW_PRESENTATION = 3;

	private LocalFileListView listView;

	private LocalFileActionAdapter actionAdapter;
	private LinearLayout contentView;

	/**
	 * Captured in onPause; currentDirectoryPath stays null until the first pause, so onResume
	 * skips the change check on first start, and -1 means no time recorded yet.
	 */
	private String currentDirectoryPath;
	private long currentDirectoryLastModified = -1;

	private MediaMountReceiver mediaReceiver;

	/**
	 * True from listFilesStarted until listFilesFinished or listFilesFailed; onPrepareOptionsMenu
	 * returns false while it is set.
	 */
	private boolean mListingInProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contentView = new LinearLayout(this);

		actionAdapter = new LocalFileActionAdapter(this, msgHandler);
		// The anonymous subclass opens tapped items with ACTION_VIEW and mirrors listing progress
		// into mListingInProgress, calling super first so the base view's own handling still runs.
		listView = new LocalFileListView(this, msgHandler) {
			@Override
			public void onFileItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FileListItem item = super.getItem(position);

				actionAdapter.openFile(item, Intent.ACTION_VIEW);
			}

			@Override
			public void listFilesStarted() {

				super.listFilesStarted();
				mListingInProgress = true;
			}

			@Override
			public void listFilesFailed(int errorCode) {

				super.listFilesFailed(errorCode);
				mListingInProgress = false;
			}

			@Override
			public void listFilesFinished(ArrayList<IFile> files) {

				super.listFilesFinished(files);
				mListingInProgress = false;
			}
		};

		contentView.addView(listView);

		// configure context menu
		listView.setOnCreateContextMenuListener(actionAdapter);
		actionAdapter.setFileListView(listView);

		// Non-null only after a configuration restart, where it holds the directory returned by
		// onRetainNonConfigurationInstance; otherwise initialize gets null.
		Object obj = getLastNonConfigurationInstance();

		if (obj == null) {
			listView.initialize(null);
		} else {
			listView.initialize((IFile) obj);
		}

		setContentView(contentView);

		registerBroadcastReceiver();
	}

	/**
	 * register the BroadcastReceiver
	 */
	private void registerBroadcastReceiver() {

		// Media mount intents carry a file: URI, so the filter needs the file scheme or they would
		// not match.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addDataScheme("file");

		mediaReceiver = new MediaMountReceiver(listView);
		registerReceiver(mediaReceiver, filter);

	}

	/**
	 * unregister the BroadcastReceiver
	 */
	private void unregisterBroadcastReceiver() {

		// Called from onDestroy, also on a configuration restart, since onCreate registers anew.
		unregisterReceiver(mediaReceiver);
	}

	@Override
	public void finish() {
		// With the back-to-parent option set, finishing steps up one directory instead, until the
		// current path equals ROOT_DIR; e.g. with ROOT_DIR /sdcard and current /sdcard/docs it
		// moves to /sdcard, and only there does the activity really finish.
		String backkey = ManagerPreferences.getInstance(this)
				.getBackKeyOption();

		if (backkey.equals(ManagerPreferences.VALUE_BACKKEY_TOPARENT)
				&& !(listView.ROOT_DIR.getPath()
						.equals(listView.currentDir.getPath()))) {

			listView.changeDirectory(listView.currentDir.getParentIFile());
		} else {
			super.finish();
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Handed back in onCreate through getLastNonConfigurationInstance, so the list reopens the
		// same directory after rotation.
		return listView.currentDir;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Relists only when still in the same directory (case-insensitive path match) and its
		// modification time moved, e.g. paused at 1000 and now reading 1200 means entries changed
		// while away.
		if (currentDirectoryPath != null) {
			long now = listView.currentDir.getLastModified();
			if (currentDirectoryPath
					.equalsIgnoreCase(listView.currentDir.getPath())
					&& now != currentDirectoryLastModified) {

				listView.changeDirectory(listView.currentDir);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Recorded here so onResume can detect changes made while another activity was in front.
		currentDirectoryPath = listView.currentDir.getPath();
		currentDirectoryLastModified = listView.currentDir.getLastModified();
	}

	@Override
	protected void onDestroy() {
		// Teardown runs only on a real finish. A configuration restart keeps the listener and
		// adapter work alive, but drops the media receiver, which the next onCreate registers.
		if (isFinishing()) {
			listView.clear();

			LocalFileSystemView lfsv = (LocalFileSystemView) listView.fsv;
			lfsv.removeListFilesListener(listView);

			if (actionAdapter != null) {
				actionAdapter.finish();
			}
		}
		unregisterBroadcastReceiver();

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		contentView.requestFocus();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_local, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean rst = false;

		// While a listing runs the method returns false, so no menu is shown. With newFile fixed
		// at false, the generic new item is always hidden and the folder item shows everywhere but
		// the virtual root, which also hides sorting.
		if (!mListingInProgress) {
			boolean isVirtualRoot = listView.currentDir instanceof LocalVirtualRoot;
			boolean newFile = false;
			menu.findItem(R.id.menu_new).setVisible(newFile && !isVirtualRoot);
			menu.findItem(R.id.menu_new_folder).setVisible(!newFile && !isVirtualRoot);

			menu.findItem(R.id.menu_sort).setVisible(!isVirtualRoot);

			// The purchase entry's visibility comes from a boolean resource.
			boolean bPurchaseHanWord = getResources().getBoolean(R.bool.build_config_enable_purchase_hanword);
			menu.findItem(R.id.menu_purchase_hanword).setVisible(bPurchaseHanWord);

			rst = super.onPrepareOptionsMenu(menu);
		}

		return rst;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();

		// The numbers passed to showDialog are the ids onCreateDialog switches on: 2 the new-item
		// chooser, 6 a new folder, 1 the sort order.
		if (itemId == R.id.menu_new) {
			showDialog(2);

		} else if (itemId == R.id.menu_new_folder) {
			showDialog(6);

		} else if (itemId == R.id.menu_dir_refresh) {
			listView.changeDirectory(listView.currentDir);

		} else if (itemId == R.id.menu_sort) {
			showDialog(1);

		} else if (itemId == R.id.menu_preference) {
			showPreferenceActivity();

		} else if (itemId == R.id.menu_about) {
			showAboutActivity();

		} else if (itemId == R.id.menu_purchase_hanword) {
			linkPurchaseHanword();

		} else {
			// Unhandled items return false so the platform can pass them on.
			return false;
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results carry nothing to act on.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		// Request codes: 2 and 3 move or copy the current item to the chosen directory. 11 relists
		// when the callee asks for a refresh. 12 selects the folder an extraction wrote to.
		switch (requestCode) {
		case 2:
			String moveDir = data.getStringExtra("selected_dir");

			actionAdapter.move(listView.getCurrentItem(), moveDir);
			break;

		case 3:
			String copyDir = data.getStringExtra("selected_dir");

			actionAdapter.copy(listView.getCurrentItem(), copyDir);
			break;

		case 11:
			if (data != null) {
				boolean isReloadDir = data.getBooleanExtra(
						"file_list_refresh", false);

				if (isReloadDir) {
					listView.changeDirectory(listView.currentDir);
				}
			}
			break;

		case 12:
			if (data != null) {
				String destDir = data
						.getStringExtra("extracted_to_dir");
				if (destDir != null) {
					File file = new File(destDir);

					if (file.exists()) {
						// updateFile yields the list item for this path, which is then selected
						// and the adapter told to redraw.
						IFile iFile = new LocalFile(destDir);
						FileListItem item = listView.updateFile(iFile);

						listView.setSelection(item);
						listView.notifyDataSetChanged();
					}
				}
			}
			break;
		}
	}

	/**
	 * Reads the dialog ids saved under these bundle keys and removes each managed dialog, so none
	 * is carried into the recreated activity; an id the activity does not know throws
	 * IllegalArgumentException, which is ignored.
	 */
	private void closeSavedDialogs(final Bundle savedInstanceState) {

		Bundle state = savedInstanceState.getBundle("android:savedDialogs");
		if (state != null) {

			int[] ids = state.getIntArray("android:savedDialogIds");
			if (ids != null) {
				for (int id : ids) {
					try {
						removeDialog(id);
					} catch (IllegalArgumentException e) {
						// passed id is not dialog Id.
					}
				}
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Runs after onCreate and state restore, and only when recreating from a saved bundle.
		if (savedInstanceState != null) {
			closeSavedDialogs(savedInstanceState);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 1:

			dialog = new SortByDialog(this);

			break;

		case 2:

			// Each row gets an icon at the left of its text by position; a position past
			// NEW_PRESENTATION keeps 0, which means no drawable.
			ListAdapter adapter = new ArrayAdapter<String>(this,
					R.layout.simple_list_item, getResources().getStringArray(
							R.array.newitem)) {

				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View view = super.getView(position, convertView, parent);

					int drawable = 0;
					switch (position) {
					case NEW_FOLDER:
						drawable = R.drawable.ic_folder_32;
						break;
					case NEW_DOCUMENT:
						drawable = R.drawable.ic_file_doc_32;
						break;
					case NEW_SPREADSHEET:
						drawable = R.drawable.ic_file_xls_32;
						break;
					case NEW_PRESENTATION:
						drawable = R.drawable.ic_file_ppt_32;
						break;
					}
					TextView listText = (TextView) view.findViewById(R.id.text);
					listText.setCompoundDrawablesWithIntrinsicBounds(drawable,
							0, 0, 0);

					return view;
				}
			};

			// This case returns directly, so the chooser gets no dismiss listener; picking the
			// folder row opens dialog 6.
			return new AlertDialog.Builder(this)
					.setTitle(R.string.menu_new)
					.setAdapter(adapter,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									switch (which) {
									case NEW_FOLDER:
										showDialog(6);
										break;
									case NEW_DOCUMENT:
										break;
									case NEW_SPREADSHEET:
										break;
									case NEW_PRESENTATION:
										break;
									}
								}
							}).create();

		case 6:

			dialog = new NewFileDialog(this, NewFileDialog.FOLDER);

			break;

		case 7:

			dialog = new RenameDialog(this);

			break;

		case 8:

			dialog = new ConfirmDeleteDialog(this);

			break;
		}

		// Each dialog built in the switch reports its dismissal to onDismiss, where its result is
		// applied.
		if (dialog != null) {
			dialog.setOnDismissListener(this);
		}

		// Unknown ids fall back to the superclass.
		return (dialog != null) ? dialog : super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (dialog == null || listView == null) {
			return;
		}

		FileListItem currentItem = listView.getCurrentItem();

		// With no current item nothing is prepared but the sort dialog's selection.
		if (currentItem == null && id != 1) {
			return;
		}

		switch (id) {
		case 1:
			SortByDialog sortDlg = (SortByDialog) dialog;

			int position = ManagerPreferences.getInstance(this).getSortBy(
					"local");

			// A negative stored value is clamped to 0, the first sort option.
			if (position < 0) {
				position = 0;
			}

			sortDlg.setSeletedPosition(position);

			break;

		case 7:
			RenameDialog renameDlg = (RenameDialog) dialog;
			FileListItem item = listView.getCurrentItem();

			// The icon is copied through its constant state, so the dialog gets its own Drawable
			// instance rather than the list row's.
			Drawable headerIcon = item.icon.getConstantState().newDrawable();
			renameDlg.setHeaderIcon(headerIcon);
			renameDlg.setFileName(item.name);
			// The dialog gets the lowercased names of the current directory's entries and whether
			// the item is a folder or a file.
			renameDlg.setExistFileLowerNames(getExistFileLowerNames());
			renameDlg
					.setFileType(item.file.isDirectory() ? RenameDialog.FOLDER
							: RenameDialog.FILE);
			break;

		case 8:
			ConfirmDeleteDialog deleteDlg = (ConfirmDeleteDialog) dialog;
			String filename = listView.getCurrentItem().name;
			String message = String.format(
					getString(R.string.confirm_deletion_des), filename);

			deleteDlg.setMessage(message);
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		// Dispatches on the dialog's runtime type; dialogs of any other type are ignored.
		if (dialog instanceof SortByDialog) {
			onDismissSortByDialog((SortByDialog) dialog);

		} else if (dialog instanceof ConfirmDeleteDialog) {
			onDismissConfirmDeleteDialog((ConfirmDeleteDialog) dialog);

		} else if (dialog instanceof RenameDialog) {
			onDismissRenameDialog((RenameDialog) dialog);

		} else if (dialog instanceof NewFileDialog) {
			onDismissNewFileDialog((NewFileDialog) dialog);
		}
	}

	/**
	 * Called when {@link SortByDialog} is dismissed.
	 */
	private void onDismissSortByDialog(SortByDialog dialog) {

		// result 1 means the dialog was cancelled
		if (dialog.getResult() == 1) {
			return;
		}

		int sortBy = dialog.getSortBy();

		// Only a changed order re-sorts, redraws and is saved under the "local" key, the same key
		// onPrepareDialog reads back.
		if (sortBy != listView.getCurrentSortBy()) {
			listView.sort(sortBy);
			listView.notifyDataSetChanged();

			ManagerPreferences.getInstance(this).setSortBy("local",
					sortBy);
		}
	}

	/**
	 * Called when {@link ConfirmDeleteDialog} is dismissed.
	 */
	private void onDismissConfirmDeleteDialog(ConfirmDeleteDialog dialog) {

		// Deletes whichever item is current when the dialog is dismissed.
		if (dialog.isDeletion()) {
			actionAdapter.delete(listView.getCurrentItem());
		}
	}

	/**
	 * Called when {@link RenameDialog} is dismissed.
	 */
	private void onDismissRenameDialog(RenameDialog dialog) {

		// Result 1 is treated as cancel, as in the sort dialog.
		if (dialog.getResult() == 1) {
			return;
		}

		final String renameTo = dialog.getRenameTo();

		// When the dialog asks for confirmation, a yes/no alert defers the rename to the yes
		// button, and no does nothing; renameTo is final so the listener can capture it.
		if (dialog.needConfirm()) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			final AlertDialog dlg = builder
					.setMessage(R.string.msg_rename_confirm_extension)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									renameTo(renameTo);
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}

							}).create();

			dlg.show();

		} else {
			renameTo(renameTo);
		}
	}

	private void renameTo(String renameTo) {

		// An empty name shows the rename label as a toast, and a name failing
		// ManagerUtils.isValidFileName shows the invalid-name toast; only a valid name reaches
		// actionAdapter.rename.
		if (renameTo == null || renameTo.equalsIgnoreCase("")) {
			msgHandler.showToast(R.string.rename_label);

		} else if (ManagerUtils.isValidFileName(renameTo)) {
			actionAdapter.rename(listView.getCurrentItem(), renameTo);

		} else {
			msgHandler.showToast(R.string.msg_invalid_filename);
		}
	}

	/**
	 * Called when {@link NewFileDialog} is dismissed.
	 */
	private void onDismissNewFileDialog(NewFileDialog dialog) {

		if (dialog.getResult() == 1) {
			return;
		}

		final String fileName = dialog.getFileName();
		final int type = dialog.getType();

		// Only the folder type is acted on, creating the folder in the current directory.
		if (type == NewFileDialog.FOLDER) {
			actionAdapter.newFolder(listView.currentDir, fileName);
		}
	}

	/**
	 * Lists the current directory from disk and lowercases each name, e.g. "Report.DOC" becomes
	 * "report.doc"; if listFiles returns null the vector comes back empty.
	 */
	private final Vector<String> getExistFileLowerNames() {
		Vector<String> names = new Vector<String>();
		File currPath = new File(listView.currentDir.getPath());

		if (currPath != null && currPath.isDirectory()) {
			File[] files = currPath.listFiles();

			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					names.add(files[i].getName().toLowerCase());
				}
			}
		}

		return names;
	}

	/**
	 * Maps a screen point to the path of the list item under it by subtracting the list's screen
	 * origin, e.g. list at (0, 200) and point (50, 260) gives (50, 60). Points left of or above
	 * the list, or off any row (pointToPosition -1), return null.
	 */
	public String getFilePath(int x, int y) {
		String uniqueFilePath = null;
		int[] location = new int[2];
		listView.getLocationOnScreen(location);

		x -= location[0];
		y -= location[1];

		if (x >= 0 && y >= 0) {
			int positition = listView.pointToPosition(x, y);
			if (positition > -1) {
				FileListItem item = listView.getItem(positition);
				if (item != null) {
					uniqueFilePath = item.file.getPath();
				}
			}
		}

		return uniqueFilePath;
	}
	
	public LocalFileListView getListView() {
		return listView;
	}
}
