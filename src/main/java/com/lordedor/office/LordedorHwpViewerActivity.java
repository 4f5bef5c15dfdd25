package com.lordedor.office;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import kr.co.lordedor.hancomviewer.viewer.R;

public class LordedorHwpViewerActivity extends LordedorOfficeViewerActivity {
  @Override
  protected String getSuffix() {
    return ".hwp";
  }

  @Override
  protected String getMimeType() {
    return "application/haansofthwp";
  }

  /**
   * Engine options take ints, so true becomes 1 and false 0.
   */
  private static int getIntFromBooleanPref(SharedPreferences pref,
      String key, boolean defValue) {
    final boolean value = pref.getBoolean(key, defValue);
    return value ? 1 : 0;
  }

  @Override
  protected void onPreferenceChanged(final SharedPreferences pref, final String key) {
    // The base class handles its own keys first; only the HWP display keys are handled below.
    super.onPreferenceChanged(pref, key);

    // The defaults here must match those in onOpenFile, or a toggled option and a freshly opened
    // document would disagree.
    if (key.equals("hwp_show_page_layout")) {
      final int flag =
          getIntFromBooleanPref(pref, key, true);
      mLordedorOfficeView.setOption(LordedorOfficeEngine.HWP_OPTION_SHOW_PAGE_LAYOUT, flag);
    } else if (key.equals("hwp_show_paragraph_marks")) {
      final int flag =
          getIntFromBooleanPref(pref, key, false);
      mLordedorOfficeView.setOption(LordedorOfficeEngine.HWP_OPTION_SHOW_PARAGRAPH_MARKS, flag);
    } else if (key.equals("hwp_show_control_marks")) {
      final int flag =
            getIntFromBooleanPref(pref, key, false);
      mLordedorOfficeView.setOption(LordedorOfficeEngine.HWP_OPTION_SHOW_CONTROL_MARKS, flag);
    } else if (key.equals("hwp_show_images")) {
      final int flag =
          getIntFromBooleanPref(pref, key, true);
      mLordedorOfficeView.setOption(LordedorOfficeEngine.HWP_OPTION_SHOW_IMAGES, flag);
    } else if (key.equals("hwp_show_transparent_lines")) {
      final int flag =
          getIntFromBooleanPref(pref, key, false);
      mLordedorOfficeView.setOption(LordedorOfficeEngine.HWP_OPTION_SHOW_TRANSPARENT_LINES, flag);
    } else if (key.equals("hwp_show_memo")) {
      final int flag =
          getIntFromBooleanPref(pref, key, false);
      mLordedorOfficeView.setOption(LordedorOfficeEngine.HWP_OPTION_SHOW_MEMO, flag);
    }
  }

  @Override
  protected void onOpenFile() {
    // After the base open steps, every HWP display option is pushed from stored preferences, so
    // settings made before this open also take effect.
    super.onOpenFile();

    final SharedPreferences pref =
      PreferenceManager.getDefaultSharedPreferences(this);
    int flag = getIntFromBooleanPref(pref, "hwp_show_page_layout", true);
    mLordedorOfficeView.setOption(LordedorOfficeEngine.HWP_OPTION_SHOW_PAGE_LAYOUT, flag);
    flag = getIntFromBooleanPref(pref, "hwp_show_paragraph_marks", false);
    mLordedorOfficeView.setOption(LordedorOfficeEngine.HWP_OPTION_SHOW_PARAGRAPH_MARKS, flag);
    flag = getIntFromBooleanPref(pref, "hwp_show_control_marks", false);
    mLordedorOfficeView.setOption(LordedorOfficeEngine.HWP_OPTION_SHOW_CONTROL_MARKS, flag);
    flag = getIntFromBooleanPref(pref, "hwp_show_images", true);
    mLordedorOfficeView.setOption(LordedorOfficeEngine.HWP_OPTION_SHOW_IMAGES, flag);
    flag = getIntFromBooleanPref(pref, "hwp_show_transparent_lines", false);
    mLordedorOfficeView.setOption(LordedorOfficeEngine.HWP_OPTION_SHOW_TRANSPARENT_LINES, flag);
    flag = getIntFromBooleanPref(pref, "hwp_show_memo", false);
    mLordedorOfficeView.setOption(LordedorOfficeEngine.HWP_OPTION_SHOW_MEMO, flag);
  }

  @Override
  protected Uri getBookmarksUri() {
    // Adds a "hwp" path segment to the base bookmarks URI.
    return Uri.withAppendedPath(
        super.getBookmarksUri(), "hwp");
  }

  @Override
  protected void addBookmark() {
    // Bookmarks are only added for a document that opened without error.
    if (mResult != LordedorOfficeEngine.E_NO_ERROR)
      return;

    final Uri uri = getBookmarksUri();
    final int page = mLordedorOfficeView.getCurrentPage();
    // The current page is stored as the offset; name and description are left out.
    BookmarksAdapter.insert(this, uri, null, null, mPath, page);

    final Toast toast =
      Toast.makeText(this, R.string.lordedor_viewer_bookmark_added, Toast.LENGTH_SHORT);
    toast.show();
  }
}
