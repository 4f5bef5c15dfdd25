/*
 * Keeps the manager's user settings in one private SharedPreferences file through a lazily created
 * singleton. Global settings use fixed keys, while per-account settings use the account key plus a
 * suffix, so account "a" stores its id under "a_id". Every setter commits at once. The local
 * working directory is the one setting held only in memory, and it is lost when the process ends.
 */
package com.tf.thinkdroid.common.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.tf.common.util.algo.BASE64Decoder;
import com.tf.common.util.algo.BASE64Encoder;

import java.io.IOException;

public class ManagerPreferences {

	private static ManagerPreferences instance;

	public static final String KEY_SHOW_HIDDEN_FILES = "show_hidden_files";
	public static final String KEY_SPECIFIED_DOWNLOAD_DIR = "download_dir";
	public static final String KEY_DOWNLOAD_DIR_OPTION = "download_dir_option";
	public static String VALUE_WORKING_DIR = "working";
	public static String VALUE_SPECIFIED_DIR = "specified";
	public static String VALUE_ALWAYS_ASK = "ask";
	/**
	 * Allowed values of the download-directory option, in the order working, specified, ask.
	 */
	public static String[] DOWNLOAD_DIR_VALUES = { VALUE_WORKING_DIR,
			VALUE_SPECIFIED_DIR, VALUE_ALWAYS_ASK };
	public static final String KEY_WARN_3G = "warn_3g_connect";
	public static final String KEY_CONFIRM_DELETION = "confirm_deletion";
	public static final String KEY_BACK_KEY_OPTION = "back_key";
	public static String VALUE_BACKKEY_TOPARENT = "toparent";
	public static String VALUE_BACKKEY_QUIT = "quit";
	public static String[] BACKKEY_VALUES = { VALUE_BACKKEY_TOPARENT,
			VALUE_BACKKEY_QUIT };
	/**
	 * Set by the constructor, so it stays null until the first getInstance call; getBackKeyOption
	 * therefore falls back to VALUE_BACKKEY_TOPARENT as read at construction.
	 */
	private static String DEFAULT_VALUE_BACKKEY;

	private static final String kEY_FULLSCREEN = "fullscreen";
	public static final String KEY_ACCEPTED_EULA = "accepted_eula";

	public static final String PREFS_NAME = "TFManagerPrefs";
	/**
	 * Suffixes added to an account key to form that account's preference keys.
	 */
	private static final String KEY_REMEMBER = "_remember";
	private static final String KEY_ID = "_id";
	private static final String KEY_PASSWD = "_passwd";
	private static final String KEY_SORTBY = "_sortby";
	private static final String KEY_TABINDEX = "tabIndex";

	private SharedPreferences settings;
	private String localWorkingDirPath;

	private ManagerPreferences(Context context) {
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		DEFAULT_VALUE_BACKKEY = VALUE_BACKKEY_TOPARENT;
	}

	/**
	 * Only the first call's context is used to open the preferences; later contexts are ignored
	 * once the instance exists.
	 */
	public static ManagerPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new ManagerPreferences(context);
		}
		return instance;
	}

	/**
	 * Removes every key in this preferences file, including all per-account entries; the in-memory
	 * working directory is not touched.
	 */
	public void clear() {
		settings.edit().clear().commit();
	}

	public boolean confirmDeletion() {
		return settings.getBoolean(KEY_CONFIRM_DELETION, true);
	}

	public String getBackKeyOption() {
		return settings.getString(KEY_BACK_KEY_OPTION, DEFAULT_VALUE_BACKKEY);
	}

	public String getDownloadDirOption() {
		return settings.getString(KEY_DOWNLOAD_DIR_OPTION, VALUE_WORKING_DIR);
	}

	public String getId(String keyAccount) {
		return settings.getString(keyAccount + KEY_ID, "");
	}

	public String getLocalWorkingDirectory() {
		return localWorkingDirPath;
	}

	/**
	 * Reverses setPasswd: it reads the stored Base64 text, which is empty when nothing was saved,
	 * decodes it to bytes and turns them back into a String with the platform default charset.
	 */
	public String getPasswd(String keyAccount) {
		String passwd = settings.getString(keyAccount + KEY_PASSWD, "");
		BASE64Decoder decoder = new BASE64Decoder();
		byte[] decodedBytes = null;
		try {
			decodedBytes = decoder.decodeBuffer(passwd);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return new String(decodedBytes);
	}

	/**
	 * The sort type defaults to 0 for an account that has never set one.
	 */
	public int getSortBy(String keyAccount) {
		return settings.getInt(keyAccount + KEY_SORTBY, 0);
	}

	public String getSpecifiedDownloadDir() {
		// When no directory has been chosen, it falls back to the external storage root path as
		// read at call time.
		return settings.getString(KEY_SPECIFIED_DOWNLOAD_DIR, Environment.getExternalStorageDirectory().getPath());
	}

	/**
	 * Ignores the account and returns the single global download directory.
	 */
	public String getSpecifiedDownloadDir(String keyAccount) {
		return getSpecifiedDownloadDir();
	}

	public int getTabIndex() {
		return settings.getInt(KEY_TABINDEX, 0);
	}

	public boolean isEULAAccepted() {
		return settings.getBoolean(KEY_ACCEPTED_EULA, false);
	}

	public boolean isFullScreenMode() {
		return settings.getBoolean(kEY_FULLSCREEN, false);
	}

	public boolean isRemember(String keyAccount) {
		return settings.getBoolean(keyAccount + KEY_REMEMBER, false);
	}

	public boolean isWarn3G() {
		return settings.getBoolean(KEY_WARN_3G, true);
	}

	public void setEULAAccepted(boolean accepted) {
		settings.edit().putBoolean(KEY_ACCEPTED_EULA, accepted).commit();
	}

	public void setFullScreenMode(boolean isFullScreen) {
		settings.edit().putBoolean(kEY_FULLSCREEN, isFullScreen).commit();
	}

	public void setId(String keyAccount, String id) {
		settings.edit().putString(keyAccount + KEY_ID, id).commit();
	}

	public void setLocalWorkingDirectory(String newPath) {
		localWorkingDirPath = newPath;
	}

	/**
	 * Stores the password as Base64 of its default-charset bytes under the account's _passwd key,
	 * so getPasswd can restore it.
	 */
	public void setPasswd(String keyAccount, String passwd) {
		BASE64Encoder encoder = new BASE64Encoder();
		String encodedPass = encoder.encode(passwd.getBytes());
		settings.edit().putString(keyAccount + KEY_PASSWD, encodedPass).commit();
	}

	public void setRemember(String keyAccount, boolean isRemember) {
		settings.edit().putBoolean(keyAccount + KEY_REMEMBER, isRemember).commit();
	}

	public void setSortBy(String keyAccount, int sortType) {
		settings.edit().putInt(keyAccount + KEY_SORTBY, sortType).commit();
	}

	public void setSpecifiedDownloadDir(String path) {
		settings.edit().putString(KEY_SPECIFIED_DOWNLOAD_DIR, path).commit();
	}

	public void setTabIndex(int tabIndex) {
		settings.edit().putInt(KEY_TABINDEX, tabIndex).commit();
	}

	public void setWarn3G(boolean warn3G) {
		settings.edit().putBoolean(KEY_WARN_3G, warn3G).commit();
	}

	public boolean showHiddenFiles() {
		return settings.getBoolean(KEY_SHOW_HIDDEN_FILES, false);
	}

}
