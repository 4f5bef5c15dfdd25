/*
 * Builds intents for the directory-chooser action, carrying a title, a dir_tag naming the storage
 * type and an optional start directory, and reads the chosen directory back from the result
 * intent.
 */
package com.tf.thinkdroid.common.util;

import android.content.Intent;

/**
 * Utility class regarding the directory chooser UI
 */
public class DirChooserUtils {
	public static final int LOCAL = 0;
	public static final int WEBTOP = 1;
	
	public static Intent createIntent(int type, String title) {
		Intent intent = new Intent("com.tf.intent.action.CHOOSE_DIRECTORY");
		intent.putExtra("title", title);
		intent.putExtra("dir_tag", getTypeString(type));
		return intent;
	}
	
	public static Intent createIntent(int type, String title, String initDir) {
		Intent intent = createIntent(type, title);
		intent.putExtra("init_dir", initDir);
		return intent;
	}
	
	public static String getSelectedDir(Intent data) {
		// A null result intent yields null instead of throwing.
		return data == null ? null : data.getStringExtra("selected_dir");
	}
	
	private static String getTypeString(int type) {
		String dirTag;
		switch (type) {
		case LOCAL:
			dirTag = "local";
			break;
		case WEBTOP:
			dirTag = "webtop";
			break;
		default:
			// Only LOCAL (0) and WEBTOP (1) map to a tag; any other value, such as 2, throws.
			throw new IllegalArgumentException();
		}
		return dirTag;
	}
}
