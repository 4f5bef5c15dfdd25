/*
 * Displays plain text passed in an intent: the optional "title" extra replaces the window title
 * and the optional "text" extra fills the text view, and an extra left out keeps the layout's
 * default.
 */
package com.tf.thinkdroid.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import kr.co.lordedor.hancomviewer.filemanager.R;

/**
 * Text viewer activity
 */
public class TextViewerActivity extends Activity {
    
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TEXT = "text";

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.textviewer);
        
        Intent i = getIntent();
        String title = i.getStringExtra(EXTRA_TITLE);
        // A missing title leaves the activity's own label in place.
        if (title != null) {
            setTitle(title);
        }
        
        String text = i.getStringExtra(EXTRA_TEXT);
        // Without text the view keeps whatever the layout sets.
        if (text != null) {
            TextView textView = (TextView)findViewById(R.id.text);
            textView.setText(text);
        }
    }
}
