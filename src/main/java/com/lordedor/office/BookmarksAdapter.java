package com.lordedor.office;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class BookmarksAdapter {
  private static final String NAME = "name";
  private static final String DESC = "desc";
  private static final String PATH = "path";
  private static final String OFFSET = "offset";

  /**
   * Cached on the first call, so later calls ignore their context's package name.
   */
  private static Uri base = null;

  public static Uri getBaseUri(Context context) {
    if (base == null) {
      String pkgname = context.getApplicationContext().getPackageName();
      if (pkgname.endsWith(".appviewer")) {
        int end = pkgname.length() - "appviewer".length() - 1;
        final String prefix = pkgname.substring(0, end);
        base = Uri.parse("content://" + prefix + ".fm.bookmarks");
      } else {
        base = Uri.parse("content://" + pkgname + ".bookmarks");
      }
    }
    return base;
  }

  public static void insert(Context context, Uri base, String name,
      String desc, String path, int offset) {
    ContentValues values = new ContentValues();
    // A null name or desc leaves that column out; path and offset are always put.
    if (name != null) {
      values.put(NAME, name);
    }
    if (desc != null) {
      values.put(DESC, desc);
    }
    values.put(PATH, path);
    values.put(OFFSET, offset);

    context.getContentResolver().insert(base, values);
  }
}
