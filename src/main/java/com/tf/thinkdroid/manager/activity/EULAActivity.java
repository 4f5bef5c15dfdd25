/*
 * Loads the licence text from a raw resource into the content view when the screen is created. One
 * click handler serves both buttons and tells them apart by view id.
 */
package com.tf.thinkdroid.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seltatec.io.IoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.lordedor.hancomviewer.filemanager.R;

/**
 * Shows the licence agreement; accept returns RESULT_OK with eula_accepted true, decline
 * returns RESULT_OK with it false.
 */
public class EULAActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula);

        TextView content = (TextView) findViewById(R.id.eula_content);
        content.setText(readEula());

        findViewById(R.id.accept).setOnClickListener(this);
        findViewById(R.id.decline).setOnClickListener(this);
    }

    /**
     * Reads the whole resource into memory and decodes it as UTF-8. The stream is closed even when
     * the copy fails, and any read error leaves the text view empty rather than stopping the
     * screen.
     */
    private String readEula() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = getResources().openRawResource(R.raw.eula);
            try {
                IoUtil.copy(in, out);
            } finally {
                in.close();
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        // Any click other than the accept button counts as a decline, since only R.id.accept
        // yields true.
        data.putExtra("eula_accepted", v.getId() == R.id.accept);
        setResult(RESULT_OK, data);
        finish();
    }
}
