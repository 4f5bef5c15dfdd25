package com.lordedor.office;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.widget.TextView;

import kr.co.lordedor.hancomviewer.viewer.R;

public class AboutActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lordedor_viewer_about);

        MovementMethod movementMethod = LinkMovementMethod.getInstance();
        TextView copyright = (TextView) findViewById(R.id.label_copyright);
        TextView additional = (TextView) findViewById(R.id.label_additional);

        // LinkMovementMethod makes links in these labels respond to taps; one shared instance
        // serves both views.
        copyright.setMovementMethod(movementMethod);
        additional.setMovementMethod(movementMethod);

    }

}
