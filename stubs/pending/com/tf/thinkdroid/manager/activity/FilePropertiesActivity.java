package com.tf.thinkdroid.manager.activity;

import android.app.Activity;

/**
 * Build-time stand-in while the real FilePropertiesActivity (src/main/java) is excluded from the
 * build for lack of the OOXML layer: javac finds this one only through the source path, when
 * LocalFileActionAdapter names the class. Once the real file is compiled again it takes
 * precedence, and this directory can go.
 */
public class FilePropertiesActivity extends Activity {
}
