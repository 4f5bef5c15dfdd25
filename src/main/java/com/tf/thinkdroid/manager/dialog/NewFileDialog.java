/*
 * Dialog that asks for a new folder or file name and enables OK only while the entered name is
 * valid and not already taken. type selects the title, hint and extension suffix from parallel
 * arrays indexed 0 to 3. onStart attaches the text watcher and disables OK. Each edit runs
 * onTextChanged, which checks the name and records it in fileName. onClick sets RESULT to 0 for OK
 * and 1 for cancel, and onStop resets it to 1 when no button ended the dialog. The caller reads
 * getResult, getFileName and getType afterwards. Existing names come in through
 * setExistFileLowerNames.
 */
package com.tf.thinkdroid.manager.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tf.thinkdroid.manager.ManagerUtils;

import java.util.Vector;

import kr.co.lordedor.hancomviewer.filemanager.R;

public class NewFileDialog extends AlertDialog implements DialogInterface.OnClickListener, TextWatcher {

	// available file type list
	public static final int FOLDER = 0;
	public static final int DOCUMENT = 1;
	public static final int SPREADSHEET = 2;
	public static final int PRESENTATION = 3;

	/**
	 * Indexed by type. FOLDER has an empty suffix, so a folder name is checked exactly as typed,
	 * trimmed.
	 */
	private static final String[] defaultExtension = { "", ".doc", ".xls", ".ppt" };

	private static final int[] title = { R.string.new_folder_title, R.string.menu_new, R.string.menu_new, R.string.menu_new };

	private int type;
	/**
	 * 0 means OK was pressed and 1 means cancel or any other way of closing.
	 */
	private int RESULT;
	/**
	 * Changes only when an enabled, valid name is typed. It keeps the last accepted name even
	 * after the text field is cleared.
	 */
	private String fileName;

	private EditText editText;
	private Button okButton;

	private boolean normalExit;

	/**
	 * Compared against the lower-cased candidate name, so the entries must already be lower case
	 * to match.
	 */
	private Vector<String> existNames;

	public NewFileDialog(Context context, int type) {
		super(context);

		this.type = FOLDER;
		this.RESULT = 1;

		this.type = type;

		setTitle(title[type]);

		setButton(BUTTON_POSITIVE, context.getText(R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getText(R.string.cancel), this);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.enter_text, null);

		editText = (EditText) view.findViewById(R.id.enter_text);
		editText.setPrivateImeOptions("inputType=filename");

		TextView ext = (TextView) view.findViewById(R.id.file_extension);

		if (type == FOLDER) {
			ext.setVisibility(View.GONE);
			editText.setHint(R.string.new_folder_hint);
		} else {
			ext.setVisibility(View.VISIBLE);
			ext.setText(defaultExtension[type]);
			editText.setHint(R.string.new_file_hint);
		}

		setView(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched here and not in the constructor because AlertDialog creates its buttons during
		// its own onCreate.
		okButton = getButton(DialogInterface.BUTTON_POSITIVE);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		type = savedInstanceState.getInt("type");
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle bundle = super.onSaveInstanceState();
		bundle.putInt("type", type);
		return bundle;
	}

	@Override
	protected void onStart() {
		super.onStart();
		normalExit = false;

		editText.addTextChangedListener(this);
		// The field is empty at every start, because onStop clears it, so OK begins disabled until
		// a valid name is typed.
		okButton.setEnabled(false);
		okButton.setFocusable(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		editText.removeTextChangedListener(this);
		// The watcher is removed before the text is cleared, so clearing does not trigger
		// validation or change fileName.
		editText.setText("");

		if (normalExit == false) {
			RESULT = 1;
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			// The 100 ms delay lets the window settle before the field takes focus and the soft
			// keyboard is requested.
			editText.postDelayed(new Runnable() {
				public void run() {
					editText.requestFocus();
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editText, 0);
				}
			}, 100);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		normalExit = true;

		switch (which) {
		case BUTTON_POSITIVE:
			RESULT = 0;
			break;
		case BUTTON_NEGATIVE:
			RESULT = 1;
			break;
		}
	}

	public void setExistFileLowerNames(Vector<String> existNames) {
		this.existNames = existNames;
	}

	public int getResult() {
		return RESULT;
	}

	public String getFileName() {
		return fileName;
	}

	public int getType() {
		return type;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		boolean valid = false;
		boolean conflict = false;
		String name = s.toString().trim();

		if (TextUtils.isEmpty(name)) {
			valid = false;

		} else {
			// The suffix is appended before validation, so both the validity check and the
			// conflict check see the full name. For DOCUMENT, " Report " becomes "Report.doc" and
			// conflicts if existNames contains "report.doc".
			name += defaultExtension[type];
			valid = ManagerUtils.isValidFileName(name);
			if (valid && existNames != null) {
				// When no names have been supplied, no conflict is ever reported.
				conflict = existNames.contains(name.toLowerCase());
			}
		}

		boolean enabled = valid && !conflict;

		if (enabled) {
			fileName = name;
		}

		okButton.setEnabled(enabled);
		okButton.setFocusable(enabled);
	}
}
