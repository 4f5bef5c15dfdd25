/*
 * Fills each row of a file list from a FileListItem. getView reuses the recycled row or inflates
 * filelist_item_48, then sets the type icon, file name and info label from the item at that
 * position.
 */
package com.tf.thinkdroid.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.lordedor.hancomviewer.filemanager.R;

/**
 * Binds each row's icon, name and description into R.layout.filelist_item_48.
 */
public class FileListAdapter extends ListArrayAdapter<FileListItem> {

    public FileListAdapter(Context context) {
        super(context, R.layout.filelist_item_48);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // convertView is null when the list has no spare row to reuse. Inflating with attachToRoot
        // false lets the list add the row itself. Every field is rebound each time, since a reused
        // row still shows another item's values.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.filelist_item_48, parent, false);
        }
        FileListItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.icon_filetype)).setImageDrawable(item.icon);
        ((TextView) view.findViewById(R.id.label_filename)).setText(item.name);
        ((TextView) view.findViewById(R.id.label_fileinfo)).setText(item.description);
        return view;
    }
}
