/*
 * Static helpers for the file manager: product names by extension, license checks, file-name
 * validation, hidden-path rules read from an asset, date and time formatting, a directory-chooser
 * intent and wake-lock handling. The class shares static state: hiddenRules stays null until
 * initHiddenFileRules succeeds, so isHiddenFile reports nothing before that call. The date and
 * time formats are created on the first formatDateAndTime call if initDateTimeFormat was not
 * called first.
 */
package com.tf.thinkdroid.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import com.tf.thinkdroid.common.util.ProductUtils;
import com.tf.thinkdroid.manager.activity.DirectoryChooser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import kr.co.lordedor.hancomviewer.filemanager.R;

public class ManagerUtils {
	
	/**
	 * Taken from the system settings when first set and kept until initDateTimeFormat runs again.
	 */
	private static DateFormat dateFormat;
	private static DateFormat timeFormat;
	
	/* validation check */
	private static final char ILLEGAL_CHARACTERS[] = { '/', '\\', ':', '*', '?', '"', '<', '>', '|' };
	
    /*
     * hidden file rule : variable declare
     */	
	private static final String HIDDEN_RULES_FILENAME = "hidden_rules.txt";
	/**
	 * Every occurrence in the rules asset is replaced with the external storage path before the
	 * text is split into rules.
	 */
	private static final String EXTERNAL_STORAGE_TAG = "@@EXTERNAL_STORAGE@@";
	/**
	 * Read once, when the class loads.
	 */
	private static String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();
	private static ArrayList<String> hiddenRules = null;	
	
	
	/**
	 * Checks write, then calc, then show extensions and returns the first match; returns null when
	 * none applies.
	 */
	public static String getProductName(String extension, Context context) {
		return ProductUtils.isWriteExtension(extension) ? context.getString(R.string.app_tfwrite) : (ProductUtils
				.isCalcExtension(extension) ? context.getString(R.string.app_tfcalc) : (ProductUtils
				.isShowExtension(extension) ? context.getString(R.string.app_tfshow) : null));
	}
	
	public static boolean isValidSuiteLicense(Context context) {
		boolean result = false;
		String pkgName = "";
		
		// pkgName is the empty string here, so this early return fires and the method returns true
		// without checking any directory.
		if( pkgName == null || pkgName.equalsIgnoreCase("") ){
			return true;
		}

		result = existPackageDirectory(pkgName);

		return result;
	}
	
	/**
	 * Same shape as isValidSuiteLicense: the empty package name returns true at once.
	 */
	public static boolean isValidWriteLicense(Context context) {
		boolean result = false;
		String pkgName = "";

		if( pkgName == null || pkgName.equalsIgnoreCase("") ){
			return true;
		}

		result = existPackageDirectory(pkgName);

		return result;
	}
	
	public static boolean isValidCalcLicense(Context context) {
		boolean result = false;
		String pkgName = "";

		if( pkgName == null || pkgName.equalsIgnoreCase("") ){
			return true;
		}

		result = existPackageDirectory(pkgName);

		return result;
	}
	
	public static boolean isValidShowLicense(Context context) {
		boolean result = false;
		String pkgName = "";

		if( pkgName == null || pkgName.equalsIgnoreCase("") ){
			return true;
		}

		result = existPackageDirectory(pkgName);

		return result;
	}

	/**
	 * Builds the path as the data directory plus "/data/" and the package name; with a data
	 * directory of /data and the package "a.b" it checks /data/data/a.b.
	 */
	private static boolean existPackageDirectory(String pkgName) {
		File dir = Environment.getDataDirectory();
		File pkdata = new File(dir, "/data/" + pkgName);
		
		return pkdata.exists();
	}

	/**
	 * True only in the MEDIA_MOUNTED state; a read-only mount reports MEDIA_MOUNTED_READ_ONLY and
	 * gives false.
	 */
	public static boolean isSdPresent() {
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Null or empty names fail, as does any name containing one of the nine reserved characters;
	 * "a:b.txt" fails on ':'.
	 */
	public static boolean isValidFileName(String name) {
		if(name == null || name.equals("")) {
			return false;
		}
		
		boolean isValid = true;
		for (char c : ILLEGAL_CHARACTERS) {
			if (name.indexOf(c) > -1) {
				isValid = false;
				break;
			}
		}

		return isValid;
	}
	
	public static void initHiddenFileRules(Context context){
		ArrayList<String> rules = new ArrayList<String>();
		StringBuffer content = new StringBuffer();
		int ch;
		
		// Each byte read becomes one char, so the asset is read as single-byte text.
		try (InputStream in = context.getAssets().open(HIDDEN_RULES_FILENAME)) {
			
			while((ch = in.read()) != -1){
				content.append((char)ch);
			}		
		} catch (IOException e) {
			// A missing or unreadable asset leaves hiddenRules as it was, either null or the
			// earlier rules.
			return;
		}
		
		// StringTokenizer skips empty tokens, so blank lines add no rule.
		StringTokenizer token = new StringTokenizer(content.toString().replaceAll(EXTERNAL_STORAGE_TAG, EXTERNAL_STORAGE_PATH), "\n");
		while(token.hasMoreTokens()){
			rules.add(token.nextToken());
		}
		
		// Published only after the whole list is built.
		hiddenRules = rules;
	}
	
	/**
	 * Rules are plain prefixes, so a rule "/x/a" also hides "/x/abc".
	 */
	public static boolean isHiddenFile(String path){
		boolean result = false;
		
		if(hiddenRules != null){
			for(String rule : hiddenRules){
				if(path.startsWith(rule)){
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	
	public static void initDateTimeFormat(Context context) {
		dateFormat = android.text.format.DateFormat
				.getDateFormat(context);
		timeFormat = android.text.format.DateFormat
				.getTimeFormat(context);
	}
	
	/**
	 * The context is used only when the cached formats are missing.
	 */
	public static String formatDateAndTime(Context context, Date date) {
		if(dateFormat == null || timeFormat == null) {
			initDateTimeFormat(context);
		}
		
		String formattedDateAndTime = dateFormat.format(date);
		formattedDateAndTime += " " + timeFormat.format(date);
		
		return formattedDateAndTime;
	}
	
	/**
	 * The directory chooser reads the extras under the keys "dir_tag" and "title".
	 */
	public static Intent createIntentForDiectoryChooser(Context context, String dirTag, String title) {
		Intent intent = new Intent(context, DirectoryChooser.class);
		intent.putExtra("dir_tag", dirTag);
		intent.putExtra("title", title);
		return intent;
	}
	
	/**
	 * A partial wake lock keeps the CPU running while the screen may turn off.
	 */
	public static PowerManager.WakeLock createWakeLock(Context context, String tag) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
	}
	
	public static void acquireWakeLock(PowerManager.WakeLock wakeLock) {
		Log.i("com.tf.thinkdroid", "acquire wakelock");
		// Android wake locks count references by default, so checking isHeld first keeps repeated
		// calls from needing matching releases.
		if(!wakeLock.isHeld()) wakeLock.acquire();
	}
	
	public static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
		Log.i("com.tf.thinkdroid", "release wakelock");
		if(wakeLock.isHeld()) wakeLock.release();
	}
	
	public static Intent createHwpViewerIntent(Context context) {
		// Has no data, type or component; the caller must add them.
		return new Intent(Intent.ACTION_VIEW);
	}
	
}
