/*
 * Forwards a file-open request: a relaunch from the recent-apps history goes to StartActivity
 * instead, and otherwise the same intent is re-dispatched to whichever activity the system
 * resolves, provided the file exists. A missing file produces an alert naming it, and closing the
 * alert by either button or cancel finishes this activity.
 */
package com.tf.thinkdroid.manager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tf.thinkdroid.common.util.FileUtils;
import com.tf.thinkdroid.common.util.ProductUtils;

import java.io.File;

import kr.co.lordedor.hancomviewer.filemanager.R;

public class StartDocActivity extends Activity {

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        final int flags = intent.getFlags();

        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY marks a relaunch from recents, where the original
        // file intent is not reopened.
        if ((Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY & flags) != 0) {
            final Intent i = new Intent(this, StartActivity.class);
            startActivity(i);
            finish();

        } else {
            final Uri uri = intent.getData();

            // The data URI's path is treated as a local file path.
            final String filePath = uri.getPath();
            final File file = new File(filePath);

            // Clearing the component lets resolution pick a handler again instead of landing back
            // on this activity.
            if (file.exists()) {
                // let the system resolve the target activity again
                intent.setComponent(null);

                final String ext = FileUtils.getExtension(file);
                // Supported extensions get an extra category, narrowing resolution to activities
                // that declare it.
                if (ProductUtils.isSupportedExtension(ext)) {
                    intent.addCategory("com.tf.intent.category.DEFAULT");
                }

                // A missing handler is only logged; the activity finishes either way.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                finish();

            } else {
                final String format = getString(R.string.msg_file_not_found);
                // The file name, not the full path, is substituted into the not-found message
                // format.
                final String msg = String.format(format, file.getName());
                final AlertDialog.Builder b = new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(msg)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(final DialogInterface dialog) {
                        finish();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        finish();
                    }
                });
                b.show();
            }
        }
    }
}
