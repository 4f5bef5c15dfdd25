/*
 * Notice dialog without a title bar, built from one layout. It holds an ad image, a not-show-again
 * checkbox, a close button, a close layout with its own button, and a connect area with its own
 * button, text and close button. The constructor looks up every view once. Each setter then
 * changes one view and does nothing when that view is absent from the layout. The dialog attaches
 * no click handlers of its own, so the caller must register listeners, including ones that dismiss
 * it, and read isNotShowAgainChecked when it closes.
 */
package com.tf.thinkdroid.manager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.lordedor.hancomviewer.filemanager.R;

public class NoticeDialog extends Dialog {

	private ImageView mAdImageView;
	private CheckBox mNotShowAgainCheckBox;
	private TextView mCloseButton;
	
	private LinearLayout mNotShowAgainCloseLayout;
	private TextView mNotShowAgainCloseButton;
	
	private LinearLayout mConnectLayout;
	private TextView mConnectButton;
	private TextView mConnectNotShowAgainTextView;
	private TextView mConnectCloseButton;
	
	public NoticeDialog(Context context) {
		super(context);
		
		// Has to be requested before setContentView, because window features cannot be changed
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notice_dialog);
		
		// findViewById returns null for an id missing from the layout, which is why every method
		// below checks its view first.
		mAdImageView = (ImageView) findViewById(R.id.notice_dialog_ad_image);
		mNotShowAgainCheckBox = (CheckBox) findViewById(R.id.notice_dialog_not_show_again_checkbox);
		mCloseButton = (TextView) findViewById(R.id.notice_dialog_close_button);
		
		mNotShowAgainCloseLayout = (LinearLayout) findViewById(R.id.notice_dialog_not_show_again_close_layout);
		mNotShowAgainCloseButton = (TextView) findViewById(R.id.notice_dialog_not_show_again_close_button);

		mConnectLayout = (LinearLayout) findViewById(R.id.notice_dialog_connect_layout);
		mConnectButton = (TextView) findViewById(R.id.notice_dialog_connect_button);
		mConnectNotShowAgainTextView = (TextView) findViewById(R.id.notice_dialog_connect_layout_not_show_again_text_view);
		mConnectCloseButton = (TextView) findViewById(R.id.notice_dialog_connect_layout_close_button);
	}
	
	/**
	 * Returns false when the layout has no ad image view, and true once the drawable is set.
	 */
	public boolean setAdImage(Drawable adImage) {
		if (mAdImageView == null) {
			return false;
		}
		
		mAdImageView.setImageDrawable(adImage);
		return true;
	}

	public boolean setAdImageClickListener(View.OnClickListener l) {
		if (mAdImageView == null) {
			return false;
		}
		
		mAdImageView.setOnClickListener(l);
		return true;
	}

	public boolean setNotShowAgainCheckBoxText(String text) {
		if (mNotShowAgainCheckBox == null) {
			return false;
		}
		
		mNotShowAgainCheckBox.setText(text);
		return true;
	}
	
	/**
	 * Reports false both when the box is unchecked and when the layout has no checkbox.
	 */
	public boolean isNotShowAgainChecked() {
		if (mNotShowAgainCheckBox == null) {
			return false;
		}
		
		return mNotShowAgainCheckBox.isChecked();
	}
	
	public boolean setNotShowAgainCheckBoxClickListener(View.OnClickListener l) {
		if (mNotShowAgainCheckBox == null) {
			return false;
		}
		
		mNotShowAgainCheckBox.setOnClickListener(l);
		return true;
	}
	
	/**
	 * Takes a View visibility constant such as View.GONE. Unlike the text and listener setters, it
	 * returns nothing.
	 */
	public void setNotShowAgainCheckBoxVisibility(int visibility) {
		if (mNotShowAgainCheckBox == null) {
			return;
		}
		
		mNotShowAgainCheckBox.setVisibility(visibility);
	}
	
	public boolean setCloseButtonText(String text) {
		if (mCloseButton == null) {
			return false;
		}
		
		mCloseButton.setText(text);
		return true;
	}
	
	/**
	 * Clicking the close button does nothing unless a listener registered here dismisses the
	 * dialog.
	 */
	public boolean setCloseButtonClickListener(View.OnClickListener l) {
		if (mCloseButton == null) {
			return false;
		}
		
		mCloseButton.setOnClickListener(l);
		return true;
	}
	
	public void setCloseButtonVisibility(int visibility) {
		if (mCloseButton == null) {
			return;
		}
		
		mCloseButton.setVisibility(visibility);
	}
	
	public boolean setNotShowAgainCloseButtonText(String text) {
		if (mNotShowAgainCloseButton == null) {
			return false;
		}
		
		mNotShowAgainCloseButton.setText(text);
		return true;
	}
	
	public boolean setNotShowAgainCloseButtonClickListener(View.OnClickListener l) {
		if (mNotShowAgainCloseButton == null) {
			return false;
		}
		
		mNotShowAgainCloseButton.setOnClickListener(l);
		return true;
	}
	
	/**
	 * Hides or shows the whole close layout, together with the button inside it, and not only the
	 * button.
	 */
	public void setNotShowAgainCloseButtonVisibility(int visibility) {
		if (mNotShowAgainCloseLayout == null) {
			return;
		}
		
		mNotShowAgainCloseLayout.setVisibility(visibility);
	}
	
	/**
	 * Switches the whole connect area at once. The setters that follow target individual views
	 * inside it.
	 */
	public void setConnectLayoutVisibility(int visibility) {
		if (mConnectLayout == null) {
			return;
		}
		
		mConnectLayout.setVisibility(visibility);
	}
	
	public boolean setConnectButtonText(String text) {
		if (mConnectButton == null) {
			return false;
		}
		
		mConnectButton.setText(text);
		return true;
	}
	
	public boolean setConnectButtonClickListener(View.OnClickListener l) {
		if (mConnectButton == null) {
			return false;
		}
		
		mConnectButton.setOnClickListener(l);
		return true;
	}
	
	public boolean setConnectNotShowAgainText(String text) {
		if (mConnectNotShowAgainTextView == null) {
			return false;
		}
		
		mConnectNotShowAgainTextView.setText(text);
		return true;
	}
	
	/**
	 * Unlike the other visibility setters, this one returns whether the view was present.
	 */
	public boolean setConnectNotShowAgainVisibility(int visibility) {
		if (mConnectNotShowAgainTextView == null) {
			return false;
		}
		
		mConnectNotShowAgainTextView.setVisibility(visibility);
		return true;
	}

	public boolean setConnectCloseButtonClickListener(View.OnClickListener l) {
		if (mConnectCloseButton == null) {
			return false;
		}
		
		mConnectCloseButton.setOnClickListener(l);
		return true;
	}
}
