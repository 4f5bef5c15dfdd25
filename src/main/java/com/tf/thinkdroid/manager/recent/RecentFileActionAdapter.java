/*
 * Handles the context menu for recent-file rows on top of LocalFileActionAdapter. It stores the
 * pressed item in currentContextMenuSource, shows its icon and name as the header, and adds Open
 * and Delete with itself as click listener. Open goes through the inherited openFile with
 * ACTION_VIEW, while Delete removes provider rows matching the item's path. deleteAll clears every
 * row, and onFileItemNotExist is overridden to do nothing.
 */
package com.tf.thinkdroid.manager.recent;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tf.thinkdroid.manager.FileListItem;
import com.tf.thinkdroid.manager.MessageHandler;
import com.tf.thinkdroid.manager.file.IFile;
import com.tf.thinkdroid.manager.local.LocalFileActionAdapter;
import com.tf.thinkdroid.manager.local.LocalFileListItem;
import com.tf.thinkdroid.provider.RecentFilesProvider;

import kr.co.lordedor.hancomviewer.filemanager.R;

public class RecentFileActionAdapter extends LocalFileActionAdapter {

	/**
	 * Numbered from Menu.FIRST; onMenuItemClick reacts only to these two.
	 */
	private static final int MENU_OPEN = Menu.FIRST;
	private static final int MENU_DELETE = Menu.FIRST + 1;

	private Activity activity;
	
	public RecentFileActionAdapter(Activity activity, MessageHandler msgHandler) {
		super(activity, msgHandler);
		this.activity = activity;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// setup all context menu action
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		// Expects v to be the ListView whose adapter holds LocalFileListItem entries.
		ListAdapter listAdapter = ((ListView) v).getAdapter();

		LocalFileListItem item = (LocalFileListItem) listAdapter.getItem(position);
		// Kept so onMenuItemClick, which runs after the menu is built, knows which item was
		// pressed.
		currentContextMenuSource = item;
		IFile file = item.file;

		LayoutInflater li = LayoutInflater.from(activity);
		View headerView = li.inflate(R.layout.headerview, null);
		ImageView headerImage = (ImageView) headerView.findViewById(R.id.header_image);
		// A new Drawable from the icon's constant state, so the header does not reuse the instance
		// drawn in the row.
		Drawable headerIcon = item.icon.getConstantState().newDrawable();
		headerImage.setImageDrawable(headerIcon);

		TextView headerText = (TextView) headerView.findViewById(R.id.header_text);
		headerText.setText(item.name);

		/* Added header view of the context menu */
		menu.setHeaderView(headerView);

		/* item open */
		MenuItem mi = menu.add(0, MENU_OPEN, 0, R.string.menu_open);
		mi.setOnMenuItemClickListener(this);

		/* item delete */
		mi = menu.add(0, MENU_DELETE, 0, R.string.menu_delete);
		mi.setOnMenuItemClickListener(this);
	}

	@Override
	protected void onFileItemNotExist(FileListItem item) {
		// nothing
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem mi) {
		switch (mi.getItemId()) {
		case MENU_OPEN:
			openFile(currentContextMenuSource, Intent.ACTION_VIEW);
			break;
		case MENU_DELETE:
			deleteItem(currentContextMenuSource);
			break;
		}
		// Returns true for any id, so the click counts as handled even for ids not listed.
		return true;
	}

	public void deleteAll() {
		ContentResolver resolver = activity.getContentResolver();
		Uri uri = RecentFilesProvider.getContentUri(activity);
		// A null where clause deletes every recent-file row.
		resolver.delete(uri, null, null);
	}
	
	private void deleteItem(FileListItem item) {
		ContentResolver resolver = activity.getContentResolver();
		Uri uri = RecentFilesProvider.getContentUri(activity);
		String where = "file_path = ?";
		// The path is passed as a bound argument, and every row with exactly that path is removed,
		// duplicates included.
		resolver.delete(uri, where, new String[] { item.file.getPath() });
	}
}
