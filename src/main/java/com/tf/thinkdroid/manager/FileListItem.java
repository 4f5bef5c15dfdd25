package com.tf.thinkdroid.manager;

import android.graphics.drawable.Drawable;

/**
 * A row of a file list: the file item with its description, icon and thumbnail, or the up item.
 */
public class FileListItem extends FileItem {

    public String description;

    public Drawable icon;

    public boolean upToDirectory;

    public Drawable thumbnail;
}
