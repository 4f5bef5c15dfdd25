/*
 * Lists recently opened documents from RecentFilesProvider through a cursor adapter. Tapping a row
 * or choosing Open from the context menu launches a viewer for the row's file path, and the
 * context menu can also delete that row. The options menu deletes all rows after confirmation, or
 * opens preferences or about. Deletions go through the content resolver, and the cursor watches
 * the provider URI so the list can update when the provider reports changes. A lock flag stops
 * repeated taps from launching more viewers until the activity resumes or a launch fails.
 */
package com.tf.thinkdroid.manager.recent;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tf.thinkdroid.common.util.FileUtils;
import com.tf.thinkdroid.manager.ManagerIconMap;
import com.tf.thinkdroid.manager.ManagerUtils;
import com.tf.thinkdroid.manager.MimeTypeMapper;
import com.lordedor.office.AboutActivity;
import com.tf.thinkdroid.manager.activity.ManagerPreferenceActivity;
import com.tf.thinkdroid.manager.dialog.ConfirmDeleteDialog;
import com.tf.thinkdroid.provider.RecentFilesProvider;

import java.io.File;

import kr.co.lordedor.hancomviewer.filemanager.R;

public class RecentDocsActivity extends ListActivity {

	private static final int DIALOG_CONFIRM_DELETE_ALL = 1;

	private static final int MENU_OPEN = 2;
	private static final int MENU_DELETE = 3;

	private Uri mContentUri;
	private LayoutInflater mInflater;
	/**
	 * Set by a row tap, and cleared in onCreate, in onResume and when no activity can open the
	 * file; the context-menu Open path neither checks nor sets it.
	 */
	private boolean mOpenFileLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOpenFileLock = false;
		setContentView(R.layout.recent_files);

		mInflater = LayoutInflater.from(this);
		mContentUri = RecentFilesProvider.getContentUri(this);
		// managedQuery ties the cursor to this activity's lifecycle; null projection, selection
		// and sort return all rows and columns in the provider's default order.
		Cursor cursor = managedQuery(mContentUri, null, null, null, null);
		// With this URI registered, a change notified on it marks the cursor for update, which the
		// adapter then reloads.
		cursor.setNotificationUri(getContentResolver(), mContentUri);
		
		RecentFilesAdapter adapter = new RecentFilesAdapter(this, cursor);
		setListAdapter(adapter);
		
		ListView listView = getListView();
		// A long press then builds the menu in onCreateContextMenu.
		registerForContextMenu(listView);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// On a quick double tap, the first tap sets the lock and launches, and the second is
		// ignored until onResume.
		if (!mOpenFileLock) {
			mOpenFileLock = true;
			openFile(position);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_recent, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		
		if (itemId == R.id.menu_delete_all) {
			// The dialog is shown only when there is at least one row; on an empty list the item
			// does nothing but still counts as handled.
			if (getAdapter().isEmpty() == false) {
				showDialog(DIALOG_CONFIRM_DELETE_ALL);
			}
		} else if (itemId == R.id.menu_preference) {
			startPreferenceActivity();
		} else if (itemId == R.id.menu_about) {
			startAboutActivity();
		} else {
			handled = false;
		}

		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		// The cast holds because the menu is registered on the ListView, which supplies
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		TextView fileName = (TextView) info.targetView.findViewById(R.id.label_filename);
		ImageView fileIcon = (ImageView) info.targetView.findViewById(R.id.icon_filetype);
		
		View headerView = mInflater.inflate(R.layout.headerview, null);
		ImageView headerImage = (ImageView) headerView.findViewById(R.id.header_image);
		TextView headerText = (TextView) headerView.findViewById(R.id.header_text);
		
		// The header copies the icon and name from the pressed row's views rather than re-reading
		// the cursor.
		headerImage.setImageDrawable(fileIcon.getDrawable());
		headerText.setText(fileName.getText());
		
		menu.setHeaderView(headerView);

		menu.add(0, MENU_OPEN, 0, R.string.menu_open);
		menu.add(0, MENU_DELETE, 0, R.string.menu_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		switch (item.getItemId()) {
		case MENU_OPEN:
			openFile(info.position);
			break;

		case MENU_DELETE:
			// For a CursorAdapter the row id is the cursor's _id value, which deleteItem matches.
			deleteItem(info.id);
			break;

		default:
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog = null;

		switch (id) {
			// Show confirm delete all file dialog
		case DIALOG_CONFIRM_DELETE_ALL: {
			dialog = new ConfirmDeleteDialog(this);
			// Rows are deleted when the dialog is dismissed, and only if it reports isDeletion;
			// any other dismissal leaves them.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ConfirmDeleteDialog d = (ConfirmDeleteDialog) dialog;
					if (d.isDeletion()) {
						deleteAllItems();
					}
				}
			});
			break;
		}
		}
		
		if (dialog == null) {
			// Ids not handled above go to the base class.
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_CONFIRM_DELETE_ALL: {
			ConfirmDeleteDialog d = (ConfirmDeleteDialog) dialog;
			// The message is set before every showing, since showDialog reuses the dialog made in
			// onCreateDialog.
			String message = getString(R.string.confirm_deletion_all_recent_files_des);
			d.setMessage(message);
			break;
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the viewer allows the next tap to open a file.
		mOpenFileLock = false;
	}

	private RecentFilesAdapter getAdapter() {
		return (RecentFilesAdapter) getListAdapter();
	}

	private void openFile(int position) {
		RecentFilesAdapter adapter = getAdapter();

		// CursorAdapter returns the cursor moved to that row, so getPath reads that row's path.
		Cursor cursor = adapter.getItem(position);
		
		String path = adapter.getPath(cursor);
		openFile(path);
	}
	
	private void openFile(String path) {
		
		String ext = FileUtils.getExtension(path);
		String mimeType = MimeTypeMapper.getMimeTypeFromExtension(ext);
		Intent i = null;

		// hwp and hwt, in any letter case, try the viewer intent from ManagerUtils first; a null
		// result falls back to a plain ACTION_VIEW.
		if (ext.equalsIgnoreCase("hwp") || ext.equalsIgnoreCase("hwt")) {
			i = ManagerUtils.createHwpViewerIntent(this);
		}

		if (i == null) {
			i = new Intent(Intent.ACTION_VIEW);
		}
		
		Uri uri = Uri.fromFile(new File(path));
		// Without a known MIME type only the file URI is set, so the system matches the intent by
		// URI alone.
		if (mimeType != null) {
			i.setDataAndType(uri, mimeType);
		} else {
			i.setData(uri);
		}

		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			// No viewer comes up, so no onResume clears the lock.
			mOpenFileLock = false;
		}
	}

	private void deleteItem(long id) {
		// Deletes the one row whose _id equals the given id.
		getContentResolver().delete(mContentUri, "_id = " + id, null);
	}

	private void deleteAllItems() {
		// A null selection removes every row.
		getContentResolver().delete(mContentUri, null, null);
	}

	private void startPreferenceActivity() {
		Intent i = new Intent(this, ManagerPreferenceActivity.class);
		startActivityForResult(i, 6);
	}

	private void startAboutActivity() {
		Intent i = new Intent(this, AboutActivity.class);
		startActivity(i);
	}

	/**
	 * Adapter for recent files list
	 */
	private class RecentFilesAdapter extends CursorAdapter {

		/**
		 * Column indices are looked up once from the first cursor and reused for every row.
		 */
		private Context mContext;
		private ManagerIconMap mIconMap;
		private int mNameColumn;
		private int mDescColumn;
		private int mPathColumn;
	
		public RecentFilesAdapter(Context context, Cursor cursor) {
			super(context, cursor);
	
			mContext = context;
			mIconMap = new ManagerIconMap(context);
			mNameColumn = cursor.getColumnIndex("name");
			mDescColumn = cursor.getColumnIndex("description");
			mPathColumn = cursor.getColumnIndex("file_path");
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.filelist_item_48, parent, false);
			
			bindView(view, context, cursor);
			
			ProgressBar progressBar1 = (ProgressBar) view.findViewById(R.id.progressbar1);
			TextView progressText1 = (TextView) view.findViewById(R.id.progresstext1);
			ProgressBar progressBar2 = (ProgressBar) view.findViewById(R.id.progressbar2);
			TextView progressText2 = (TextView) view.findViewById(R.id.progresstext2);
			
			// The shared row layout carries progress widgets, which are hidden and disabled here
			// because recent rows show no progress.
			progressBar1.setVisibility(ViewGroup.GONE);
			progressBar1.setEnabled(false);
			progressText1.setVisibility(ViewGroup.GONE);
			progressText1.setEnabled(false);
			progressBar2.setVisibility(ViewGroup.GONE);
			progressBar2.setEnabled(false);
			progressText2.setVisibility(ViewGroup.GONE);
			progressText2.setEnabled(false);
			
			return view;
		}
	
		@Override
		public void bindView(View view, Context context, Cursor cursor ) {
			
			TextView fileName = (TextView) view.findViewById(R.id.label_filename);
			TextView fileDes = (TextView) view.findViewById(R.id.label_fileinfo);
			ImageView icon = (ImageView) view.findViewById(R.id.icon_filetype);
	
			String name = cursor.getString(mNameColumn);
			String desc = cursor.getString(mDescColumn);
			String path = cursor.getString(mPathColumn);
	
			// Without a stored name the last path segment is used, e.g. "/sdcard/docs/report.doc"
			// shows "report.doc".
			if (name == null) {
				File file = new File(path);
				name = file.getName();
			}
	
			Drawable drawable = mIconMap.getIcon(path);
	
			fileName.setText(name);
			fileDes.setText(desc);
			icon.setImageDrawable(drawable);
		}
		
		@Override
		public Cursor getItem(int position) {
			// Casts the base result, which for a CursorAdapter is the cursor moved to that row.
			return (Cursor) super.getItem(position);
		}
		
		public String getPath(Cursor cursor) {
			return cursor.getString(mPathColumn);
		}
	}
}
