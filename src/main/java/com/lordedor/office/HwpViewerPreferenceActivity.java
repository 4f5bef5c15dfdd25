package com.lordedor.office;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import kr.co.lordedor.hancomviewer.viewer.R;

/**
 * The viewer's preference screen. It writes the default SharedPreferences, whose changes the
 * viewer applies to the open document at once.
 */
public class HwpViewerPreferenceActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lordedor_viewer_hwp_preferences);
        addPreferencesFromResource(R.xml.preferences_hwp_viewer);
    }
}
