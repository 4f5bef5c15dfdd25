package com.tf.thinkdroid.manager;

import android.os.Environment;

/**
 * Local storage locations, taken from the external storage directory.
 */
public class Constants {

    /** Root of local browsing: the external storage directory. */
    public static final String EXTERNAL_STORAGE_MOUNT_DIR = Environment.getExternalStorageDirectory().getPath();

    /** The folder local browsing starts in. */
    public static final String EXTERNAL_STORAGE_DIR_PATH = EXTERNAL_STORAGE_MOUNT_DIR;

    /** Where zip files are extracted to; ends with "/". */
    public static final String DIRPATH_EXTRACT_ZIP = EXTERNAL_STORAGE_MOUNT_DIR + "/.seltatec/extract/";
}
