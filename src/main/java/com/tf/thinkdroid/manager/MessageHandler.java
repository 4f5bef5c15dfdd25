/*
 * Turns toast and progress-dialog requests into Messages and acts on them in handleMessage, on the
 * looper of the thread that built the handler (the constructor calls the no-argument Handler
 * constructor). The public show and hide methods only fill in a what code plus obj or arg1 and
 * send the message. handleMessage checks the activity's state before showing anything. It creates
 * one Toast and one progress dialog on first use and reuses them for this handler. The static
 * isToastBlocked flag silences toasts from every instance at once.
 */
package com.tf.thinkdroid.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.tf.thinkdroid.common.widget.TFProgressDialog;

public class MessageHandler extends Handler {
	private static final int MSG_SHOW_TOAST = 1;
	private static final int MSG_HIDE_TOAST = 2;
	private static final int MSG_SHOW_PROGRESS = 3;
	private static final int MSG_HIDE_PROGRESS = 4;

	/**
	 * Static, so blockToast mutes toasts from all MessageHandler instances until unblockToast;
	 * hide requests are not affected.
	 */
	private static boolean isToastBlocked = false;

	private Activity activity;
	private Toast toast;
	private ProgressDialog progressDlg;

	public MessageHandler(Activity act) {
		super();
		activity = act;
	}

	@Override
	public void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_SHOW_TOAST:
            // A show request that arrives while blocked is dropped, not queued, so it does not
            // appear after unblockToast.
            if (isToastBlocked) {
                return;
            }
            // Skipped when the activity is finishing, when it is a ManagerActivity not in the
            // foreground, or when its window is missing or inactive.
            if (!checkActivity() || !isValidToastContext()) {
                return;
            }
            // A null obj gives an empty toast rather than a cast of null text.
            String text = "";
            if (msg.obj != null) {
                text = (String) msg.obj;
            }
            // Reusing one Toast means a second request changes the text of the current toast
            // instead of queuing another one.
            if (toast == null) {
            	toast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT);
            } else {
            	toast.setText(text);
            }
            toast.show();
            break;
        case MSG_HIDE_TOAST:
            if (toast != null) {
            	toast.cancel();
            }
            break;
        case MSG_SHOW_PROGRESS:
            if (!checkActivity()) {
                return;
            }
            if (progressDlg == null) {
            	progressDlg = new TFProgressDialog(activity);
            }

            // The listener is only replaced when one is given, so a listener from an earlier call
            // stays on the reused dialog.
            if (msg.obj != null) {
            	progressDlg.setOnCancelListener((DialogInterface.OnCancelListener) msg.obj);
            }
            // arg1 carries a string resource id; 0, as sent by showProgressDialog(0), keeps the
            // message the reused dialog already had.
            if (msg.arg1 > 0) {
                text = activity.getString(msg.arg1);
            	progressDlg.setMessage(text);
            }
        	progressDlg.show();
            break;
        case MSG_HIDE_PROGRESS:
        Log.i(activity.getPackageName(),
        		"MessageHandler.handleMessage : " + msg.what + " (" + activity.getLocalClassName() + ")");
            // The isShowing check makes a hide with no earlier show, or a repeated hide, do
            // nothing.
            if (progressDlg != null && progressDlg.isShowing()) {
            	progressDlg.dismiss();
            }
            break;
        default:
            break;
        }
	}

	/**
	 * Activity가 종료되었거나, Foreground가 아니면 false
	 */
	private boolean checkActivity() {
		if (activity.isFinishing()) {
			return false;
		}
		// Only a ManagerActivity is asked about foreground state; any other activity passes once
		// it is not finishing.
		if (activity instanceof ManagerActivity) {
			ManagerActivity mainAct = (ManagerActivity) activity;
			if (!mainAct.isForeground()) {
				return false;
			}
		}
		return true;
	}

	private boolean isValidToastContext() {
        Window window = activity.getWindow();
        if (window == null) {
            return false;
        }
        return window.isActive();
	}

	public void showToast(int resId) {
	    Message msg = new Message();
	    msg.what = MSG_SHOW_TOAST;
	    // The string is resolved on the calling thread, so the message carries the text and
	    // handleMessage does no lookup.
	    msg.obj = activity.getString(resId);
	    sendMessage(msg);
	}

	public void showToast(String text) {
	    Message msg = new Message();
	    msg.what = MSG_SHOW_TOAST;
	    msg.obj = text;
	    sendMessage(msg);
	}

	public void showProgressDialog(int resId) {
		Message msg = new Message();
		msg.what = MSG_SHOW_PROGRESS;
		msg.arg1 = resId;
		sendMessage(msg);
	}

	public void showProgressDialog(int resId, DialogInterface.OnCancelListener listener) {
		Message msg = new Message();
		msg.what = MSG_SHOW_PROGRESS;
		msg.obj = listener;
		msg.arg1 = resId;
		sendMessage(msg);
	}

    public void hideToast() {
        sendEmptyMessage(MSG_HIDE_TOAST);
    }

    public void hideProgressDialog() {
    	sendEmptyMessage(MSG_HIDE_PROGRESS);
    }

	public static void blockToast() {
		isToastBlocked = true;
	}

	public static void unblockToast() {
		isToastBlocked = false;
	}
}
