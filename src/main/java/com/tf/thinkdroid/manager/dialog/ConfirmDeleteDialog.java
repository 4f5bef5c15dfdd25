/*
 * Yes/no confirmation dialog that records whether the user chose to delete, for the caller to read
 * with isDeletion after dismissal. The constructor wires both buttons to this dialog's own
 * onClick. onStart clears normalExit, onClick sets it, and onStop forces deletion to false when no
 * button was pressed. The message is kept in a field so it can be saved and restored with the
 * instance state.
 */
package com.tf.thinkdroid.manager.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import kr.co.lordedor.hancomviewer.filemanager.R;

public class ConfirmDeleteDialog extends AlertDialog implements DialogInterface.OnClickListener {
	
	private String message;
	private boolean deletion;
	/**
	 * True only when the current showing ended through one of the two buttons.
	 */
	private boolean normalExit;
	
	public ConfirmDeleteDialog(Context context) {
		super(context);
		
		deletion = false;
		normalExit = false;
		
		setTitle(R.string.confirm_deletion_title);
		setMessage(context.getText(R.string.confirm_deletion_des));
		setButton(BUTTON_POSITIVE, context.getText(R.string.yes), this);
		setButton(BUTTON_NEGATIVE, context.getText(R.string.no), this);
	}

	@Override
	public void setMessage(CharSequence message) {
		super.setMessage(message);
		// Kept in a field because the message is not otherwise read back to be saved in
		// onSaveInstanceState.
		this.message = (String)message;
	}

	@Override
	public Bundle onSaveInstanceState(){	
		Bundle bundle = super.onSaveInstanceState();
		bundle.putString("message", message);
		return bundle;
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		setMessage(savedInstanceState.getString("message"));
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		normalExit = true;
		
		switch(which){
		case BUTTON_POSITIVE:
			deletion = true;
			break;
		case BUTTON_NEGATIVE:
			deletion = false;
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		normalExit = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// if dialog is cancellable and user touch outside of dialog,
		// regard this action as cancel(don't delete)
		if(normalExit == false){
			// The button handler runs before the dialog is dismissed, so a button press has
			// already set normalExit here. A back press or an outside touch leaves it false, and
			// any earlier positive choice is cleared.
			deletion = false;
		}
	}

	public boolean isDeletion() {
		return deletion;
	}
}
