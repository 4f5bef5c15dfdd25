/*
 * Shows the file manager's settings screen, backed by the ManagerPreferences shared-preferences
 * file, and reports on exit whether the hidden-files setting changed. onCreate records the
 * hidden-files setting on entry and wires the back-key list so its summary shows the label of the
 * chosen value. onKeyDown compares the stored setting with that snapshot when back is pressed and
 * returns the result in an extra. onActivityResult stores a directory returned by a chooser
 * request as the specified download directory.
 */
package com.tf.thinkdroid.manager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.tf.thinkdroid.common.app.ManagerPreferences;

import kr.co.lordedor.hancomviewer.filemanager.R;

/**
 * 환경 설정 컨트롤 액티비티
 */
public class ManagerPreferenceActivity extends PreferenceActivity {
	
	// [start] do and use
	private boolean				oldShowHiddenFilesOption;
	// [end]
	
	// [start] layout and view
	private ListPreference 		downloadDirOptions;
	private ListPreference 		backKeyOptions;
	// [end]

	public static final String	SHOW_HIDDEN_FILES_OPTION_CHANGED = "showHiddenFilesOptionChanged";
	
	/**
	 * Request code checked in onActivityResult; results for any other code are ignored.
	 */
	private static final int REQUEST_DIRECTORY_CHOOSER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before addPreferencesFromResource so the inflated preferences read and write
		// the ManagerPreferences file.
		getPreferenceManager().setSharedPreferencesName(ManagerPreferences.PREFS_NAME);
		addPreferencesFromResource(R.xml.preferences_manager);
		
		oldShowHiddenFilesOption = ManagerPreferences.getInstance(this).showHiddenFiles();
		
		backKeyOptions = (ListPreference) findPreference(ManagerPreferences.KEY_BACK_KEY_OPTION);
		String keyValue = ManagerPreferences.getInstance(this).getBackKeyOption();
		backKeyOptions.setValue(keyValue);
		// Entry values are replaced with ManagerPreferences.BACKKEY_VALUES, and the summary lookup
		// below relies on the stored value being one of them.
		backKeyOptions.setEntryValues(ManagerPreferences.BACKKEY_VALUES);
		int keyIndex = backKeyOptions.findIndexOfValue(keyValue);
		backKeyOptions.setSummary(backKeyOptions.getEntries()[keyIndex]);
		backKeyOptions.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newCloseFunction) {
				String functionValue = newCloseFunction.toString();
				int functionIndex = backKeyOptions.findIndexOfValue(functionValue);
				// Shows the chosen entry's label; returning true lets the preference store the new
				// value.
				backKeyOptions.setSummary(backKeyOptions.getEntries()[functionIndex]);
				backKeyOptions.setValue(functionValue);
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode != REQUEST_DIRECTORY_CHOOSER) {
			return;
		}
		
		if(resultCode == RESULT_OK) {
			String absPath = data.getStringExtra("selected_dir");
			downloadDirOptions.setSummary(absPath);
			downloadDirOptions.setValue(ManagerPreferences.VALUE_SPECIFIED_DIR);
			ManagerPreferences.getInstance(this).setSpecifiedDownloadDir(absPath);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// Compares the current stored setting with the snapshot taken in onCreate; for
				// example, false on entry and true now gives true.
				boolean optionChanged = oldShowHiddenFilesOption != ManagerPreferences.getInstance(this).showHiddenFiles(); 
				Intent intent = new Intent();
				intent.putExtra(SHOW_HIDDEN_FILES_OPTION_CHANGED, optionChanged);
				// The result is set before the superclass handles back and finishes the activity,
				// so the caller receives it.
				setResult(RESULT_OK, intent);
			} 
		}
		return super.onKeyDown(keyCode, event);
	}
}
