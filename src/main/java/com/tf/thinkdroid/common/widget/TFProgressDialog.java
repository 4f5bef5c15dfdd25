package com.tf.thinkdroid.common.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog of the file manager: a spinner with a message.
 */
public class TFProgressDialog extends ProgressDialog {

    public TFProgressDialog(Context context) {
        super(context);
    }
}
