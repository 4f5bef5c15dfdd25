/*
 * Shows the saved bookmarks as a list and lets the user open, delete or clear them. onCreate
 * queries the bookmarks content URI and hands the cursor to the inner BookmarksAdapter, which
 * fills each row and keeps the row's path and offset in the view tag. A tap or the context menu's
 * open item goes through openFile, which builds a view intent for the bookmarked file and passes
 * the offset as an extra. Deletes go straight to the content resolver. Delete-all is confirmed
 * first through a managed ConfirmDeleteDialog, whose dismiss listener reads the user's choice.
 * mOpenFileLock is set on a tap and cleared in onResume.
 */
package com.tf.thinkdroid.manager.bookmarks;

import android.app.Dialog;
import android.app.ListActivity;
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

import java.io.File;

import kr.co.lordedor.hancomviewer.filemanager.R;

public class BookmarksActivity extends ListActivity {

	//context menu constants
	private static final int MENU_OPEN = Menu.FIRST + 1;
	private static final int MENU_DELETE = Menu.FIRST + 2;
	
	private static final int DIALOG_CONFIRM_DELETE_ALL = 1;

	/**
	 * Created once in onCreate and shared with the adapter's newView and with the context menu
	 * header.
	 */
	private LayoutInflater mInflater;

	/**
	 * Built from the running package name, so the authority follows whichever package this is
	 * installed under. Both the query and every delete use this URI.
	 */
	private Uri mContentUri;

	/**
	 * True from the first tap until this activity resumes again. Further taps while the viewer is
	 * starting are ignored, so one tap opens one viewer.
	 */
	private boolean mOpenFileLock;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.bookmarks);

		mInflater = LayoutInflater.from(this);
		
		String pkgname = getApplicationContext().getPackageName();
		// The authority is the package name plus ".bookmarks" and the path is "/hwp".
		mContentUri = Uri.parse("content://" + pkgname + ".bookmarks/hwp");
		Cursor cursor = managedQuery(mContentUri, null, null, null, null);
		// Registers the cursor for change notifications on the same URI that the deletes below
		// target. The adapter's two-argument constructor turns on auto-requery, so a notified
		// change can refresh the list.
		cursor.setNotificationUri(getContentResolver(), mContentUri);

		BookmarksAdapter adapter = new BookmarksAdapter(this, cursor);
		setListAdapter(adapter);
		
		ListView listView = getListView();
		registerForContextMenu(listView);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Only the tap path checks the lock. Opening from the context menu calls openFile
		// directly.
		if(!mOpenFileLock){
			mOpenFileLock = true;
			openFile(position);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_bookmarks, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		int id = item.getItemId();
		if (id == R.id.menu_delete_all) {
			// Asks for confirmation only when there is at least one bookmark. An empty list makes
			// the menu item do nothing.
			if(!getAdapter().isEmpty()){
				showDialog(DIALOG_CONFIRM_DELETE_ALL);
			}
			
		} else if (id == R.id.menu_preference) {
			startPreferenceActivity();
			
		} else if (id == R.id.menu_about) {
			startAboutActivity();
			
		} else {
			result = false;
			
		}
		
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The header copies the icon and file name already bound to the pressed row, so the
		// adapter is not queried again here.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		TextView fileName = (TextView)info.targetView.findViewById(R.id.label_filename);
		ImageView fileIcon = (ImageView)info.targetView.findViewById(R.id.icon_filetype);
		
		View headerView = mInflater.inflate(R.layout.headerview, null);
		ImageView headerImage = (ImageView)headerView.findViewById(R.id.header_image);
		TextView headerText = (TextView)headerView.findViewById(R.id.header_text);
		headerImage.setImageDrawable(fileIcon.getDrawable());
		headerText.setText(fileName.getText());
		
		menu.setHeaderView(headerView);
		menu.add(0, MENU_OPEN, 0, R.string.menu_open);
		menu.add(0, MENU_DELETE, 0, R.string.menu_delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch(item.getItemId()){
		
		case MENU_OPEN:
			openFile(info.position);
			break;
			
		case MENU_DELETE:
			// info.id is the row id that CursorAdapter reads from the cursor's _id column, which
			// matches the "_id = " selection in deleteItem.
			deleteItem(info.id);
			break;
			
		default:
			result = super.onContextItemSelected(item);
			break;
			
		}
		
		return result; 
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
		case DIALOG_CONFIRM_DELETE_ALL:
			dialog = new ConfirmDeleteDialog(this);
			// A managed dialog is created once and reused, so this listener fires on every
			// dismissal. It deletes only when the dialog reports that the positive button was
			// pressed.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface di) {
					ConfirmDeleteDialog cdd = (ConfirmDeleteDialog) di;
					if (cdd.isDeletion()) {
						deleteAllItems();
					}
				}
			});
			break;
		}
		
		if (dialog == null) {
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id){
		case DIALOG_CONFIRM_DELETE_ALL:
			ConfirmDeleteDialog cdd = (ConfirmDeleteDialog)dialog;
			// Runs before each showing and replaces the constructor's generic text with the
			// delete-all message.
			String message = getString(R.string.confirm_deletion_all_bookmarks_des);
			cdd.setMessage(message);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Coming back from the launched viewer re-enables taps.
		mOpenFileLock = false;
	}
	
	private BookmarksAdapter getAdapter(){
		return (BookmarksAdapter) getListAdapter();
	}
	
	private void openFile(int position) {
		BookmarksAdapter adapter = getAdapter();
		// CursorAdapter moves the shared cursor to this position, so the two reads below must
		// happen before anything else repositions it.
		Cursor cursor = adapter.getItem(position);
		String path = adapter.getPath(cursor);
		int offset = adapter.getOffset(cursor);
		openFile(path, offset);
	}

	private void openFile(String path, int offset) {
		String ext = FileUtils.getExtension(path);
		String mimeType = MimeTypeMapper.getMimeTypeFromExtension(ext);
		Intent i = null;

		// For a file whose extension equals "hwp" or "hwt" ignoring case (so "HWT" also matches),
		// the dedicated viewer intent is used. For other files, or when that helper returns null,
		// a plain ACTION_VIEW intent is used.
		if (ext.equalsIgnoreCase("hwp") || ext.equalsIgnoreCase("hwt")) {
			i = ManagerUtils.createHwpViewerIntent(this);
		}

		// use default action.
		if (i == null) {
			i = new Intent(Intent.ACTION_VIEW);
		}

		Uri uri = Uri.fromFile(new File(path));
		// With no known MIME type, only the file URI is set and the system resolves the handler
		// from the URI.
		if (mimeType != null) {
			i.setDataAndType(uri, mimeType);
		} else {
			i.setData(uri);
		}

		// Sent under the same "offset" key as the cursor column, with the raw stored value.
		i.putExtra("offset", offset);

		startActivity(i);
	}

	private void deleteItem(long id) {
		// The numeric id is concatenated into the selection. A null selection, as in
		// deleteAllItems, removes every bookmark under the URI.
		getContentResolver().delete(mContentUri, "_id = " + id, null);
	}
	
	private void deleteAllItems() {
		getContentResolver().delete(mContentUri, null, null);
	}
	
	private void startPreferenceActivity() {
		Intent i = new Intent(BookmarksActivity.this, ManagerPreferenceActivity.class);
		startActivityForResult(i, 6);
	}
	
	private void startAboutActivity() {
		Intent i = new Intent(BookmarksActivity.this, AboutActivity.class);
		startActivity(i);
	}
	
	/**
	 * Tag object attached to each row view. bindView rewrites it every time the view is recycled
	 * for another row.
	 */
	public class ItemInfo {
		public String path;
		public int offset;
	}

	private class BookmarksAdapter extends CursorAdapter {
		private static final String NAME = "name";
		private static final String DESC = "desc";
		private static final String PATH = "path";
		private static final String OFFSET = "offset";

		private Context mContext;
		private ManagerIconMap mIconMap;

		private int mNameColumn;
		private int mDescColumn;
		private int mPathColumn;
		private int mOffsetColumn;

		/**
		 * Column indexes are looked up once from the first cursor. Later rows and requeries reuse
		 * them, so the column names must stay the same.
		 */
		public BookmarksAdapter(Context context, Cursor c) {
			super(context, c);

			mContext = context;

			mIconMap = new ManagerIconMap(mContext);

			mNameColumn = c.getColumnIndex(NAME);
			mDescColumn = c.getColumnIndex(DESC);
			mPathColumn = c.getColumnIndex(PATH);
			mOffsetColumn = c.getColumnIndex(OFFSET);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.filelist_item_48, parent, false);

			ItemInfo info = new ItemInfo();
			view.setTag(info);
			// The tag is set before bindView runs because bindView writes the path and offset into
			// it.
			bindView(view, context, cursor);

			ProgressBar progressBar1 = (ProgressBar) view.findViewById(R.id.progressbar1);
			TextView progressText1 = (TextView) view.findViewById(R.id.progresstext1);
			ProgressBar progressBar2 = (ProgressBar) view.findViewById(R.id.progressbar2);
			TextView progressText2 = (TextView) view.findViewById(R.id.progresstext2);

			// The shared row layout has two progress bars and two labels, which are hidden and
			// disabled for bookmark rows.
			progressBar1.setVisibility(View.GONE);
			progressBar1.setEnabled(false);
			progressText1.setVisibility(View.GONE);
			progressText1.setEnabled(false);
			progressBar2.setVisibility(View.GONE);
			progressBar2.setEnabled(false);
			progressText2.setVisibility(View.GONE);
			progressText2.setEnabled(false);

			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView fileName = (TextView) view.findViewById(R.id.label_filename);
			TextView fileDes = (TextView) view.findViewById(R.id.label_fileinfo);
			ImageView icon = (ImageView) view.findViewById(R.id.icon_filetype);

			String name = cursor.getString(mNameColumn);
			String path = cursor.getString(mPathColumn);
			String desc = cursor.getString(mDescColumn);
			int offset = cursor.getInt(mOffsetColumn);

			if (name == null) {
				// With no stored name, the last segment of the path is shown. For example,
				// "/sdcard/docs/a.hwp" shows "a.hwp".
				name = new File(path).getName();
			}

			if (desc == null) {
				// The stored offset is zero-based and the text shows it one-based, so offset 0
				// becomes 1 in the formatted description.
				desc = String.format(getString(R.string.bookmarks_item_desc), offset + 1);
			}

			Drawable drawable = mIconMap.getIcon(path);

			fileName.setText(name);
			fileDes.setText(desc);
			icon.setImageDrawable(drawable);

			ItemInfo info = (ItemInfo)view.getTag();
			info.path = path;
			info.offset = offset;
		}
		
		@Override
		public Cursor getItem(int position) {
			return (Cursor) super.getItem(position);
		}
		
		public String getPath(Cursor cursor){
			return cursor.getString(mPathColumn);
		}

		public int getOffset(Cursor cursor) {
			return cursor.getInt(mOffsetColumn);
		}
	}
}
