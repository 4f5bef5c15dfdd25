package com.tf.thinkdroid.manager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.tf.thinkdroid.manager.MessageHandler;
import com.tf.thinkdroid.manager.local.LocalDirectoryListView;

import java.io.File;

import kr.co.lordedor.hancomviewer.filemanager.R;

/**
 * Folder picker for move and copy (extras dir_tag and title): browses local folders and returns
 * RESULT_OK with the chosen folder's absolute path in the extra selected_dir.
 */
public class DirectoryChooser extends Activity implements View.OnClickListener {

	private LocalDirectoryListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.directory_chooser);

		String title = getIntent().getStringExtra("title");
		if (title != null) {
			setTitle(title);
		}

		listView = new LocalDirectoryListView(this, new MessageHandler(this));
		((ViewGroup) findViewById(R.id.directory_list_panel)).addView(listView);
		listView.initialize(null);

		findViewById(R.id.directory_choose_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		data.putExtra("selected_dir", new File(listView.currentDir.getPath()).getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}
}
