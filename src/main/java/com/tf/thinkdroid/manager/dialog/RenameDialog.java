/*
 * Shows a rename prompt whose OK button is enabled only while the trimmed text is a valid name
 * that is not in the caller's list of existing names. Callers set the name, existing names and
 * type before showing it. After it closes they read getResult (0 for OK, 1 otherwise), getRenameTo
 * and needConfirm, which reports when a file's extension changed. While started, the dialog
 * listens for media mount and unmount broadcasts and dismisses itself on either. The typed text,
 * original name and type survive a state save and restore.
 */
package com.tf.thinkdroid.manager.dialog;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tf.thinkdroid.common.util.FileUtils;
import com.tf.thinkdroid.manager.ManagerUtils;

import java.util.Vector;

import kr.co.lordedor.hancomviewer.filemanager.R;

public class RenameDialog extends AlertDialog implements TextWatcher {

    public static final String PRIVATE_IME_OPTIONS = "inputType=filename";

    public static final int FOLDER = 0;
    public static final int FILE = 1;

    private ImageView headerImage;
    private EditText editText;
    private Button okButton;

    private DialogActionListener dialogActionListener;

    private BroadcastReceiver mediaReceiver;

    /**
     * 0 means OK was pressed; 1 means cancel or any other way out, and is also the starting value.
     */
    private int RESULT = 1;
    private int fileType = FILE;
    /**
     * Set by a button click and cleared in onStart, so onStop can tell a button exit from any
     * other close.
     */
    private boolean normalExit = false;
    /**
     * Keeps the delayed keyboard request from being posted again each time the window regains
     * focus; reset on dismiss and on cancel.
     */
    private boolean showingSoftInput = false;

    /**
     * Compared against the lowercased trimmed text, so entries must already be lowercase; null
     * skips the check.
     */
    private Vector<String> existNames;
    private String orgName;
    /**
     * Last text that passed validation; it stays null until the user makes a valid edit.
     */
    private String renameTo;

    private View view;

    public RenameDialog(Context context) {
        super(context);

        // set Title
        LayoutInflater inflater = LayoutInflater.from(context);
        View headerView = inflater.inflate(R.layout.headerview, null);
        headerImage = (ImageView) headerView.findViewById(R.id.header_image);
        TextView headerText = (TextView) headerView.findViewById(R.id.header_text);
        headerText.setText(R.string.rename_title);

        headerView.findViewById(R.id.dlg_divider).setVisibility(View.VISIBLE);

        setCustomTitle(headerView);

        // set View
        view = inflater.inflate(R.layout.enter_text, null);
        setView(view);
        editText = (EditText) view.findViewById(R.id.enter_text);
        editText.setPrivateImeOptions(PRIVATE_IME_OPTIONS);
        editText.setHint(R.string.rename_label);

        // set Listener
        dialogActionListener = new DialogActionListener();
        setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.ok), dialogActionListener);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel), dialogActionListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AlertDialog builds its buttons in onCreate, so the OK button can only be fetched here,
        // not in the constructor.
        okButton = getButton(DialogInterface.BUTTON_POSITIVE);

        // Back-key cancel does not go through doDismiss, so the keyboard flag is reset from here
        // instead.
        setOnCancelListener(dialogActionListener);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        // Saves the raw field text rather than renameTo, so an invalid edit in progress is
        // restored as typed.
        bundle.putString("filename", editText.getText().toString());
        bundle.putString("orgname", orgName);
        bundle.putInt("filetype", fileType);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String fileName = savedInstanceState.getString("filename");
        // setFileName also resets orgName, so the original name is put back after it for the
        // extension check in needConfirm.
        setFileName(fileName);
        orgName = savedInstanceState.getString("orgname");
        fileType = savedInstanceState.getInt("filetype");
    }

    @Override
    protected void onStart() {
        super.onStart();
        registRecevier();
        normalExit = false;
        // The watcher is attached after the name is already in the field, so setting the text does
        // not run validation.
        editText.addTextChangedListener(this);

        // For "report.hwp" the dot is at 6 and only "report" is selected; for ".profile" the dot
        // is at 0 and everything is selected.
        int dotPosition = editText.getText().toString().lastIndexOf(".");
        if (dotPosition > 0) {
            editText.setSelection(0, dotPosition);
        } else {
            editText.selectAll();
        }
        // OK stays disabled until the first edit, so confirming an untouched name is not possible.
        okButton.setEnabled(false);
        okButton.setFocusable(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregistRecevier();
        editText.removeTextChangedListener(this);
        // If the dialog is closed by the media broadcast rather than a button, normalExit is still
        // false and the result is forced back to 1.
        if (!normalExit) {
            RESULT = 1;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !showingSoftInput) {
            // 100ms 후 키패드를 띄움
            editText.postDelayed(new Runnable() {
                public void run() {
                    editText.requestFocus();
                    InputMethodManager inputMethodMgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodMgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    // Set only after the keyboard is requested, so focus changes within the 100 ms
                    // delay can still post a second request.
                    showingSoftInput = true;
                }
            }, 100);
        }
    }

    public void setHeaderIcon(Drawable icon) {
        headerImage.setImageDrawable(icon);
    }

    /**
     * Also records the name as orgName, which needConfirm later uses as the base extension.
     */
    public void setFileName(String filename) {
        editText.setText(filename);
        orgName = filename;
    }

    /**
     * The list is held by reference, not copied.
     */
    public void setExistFileLowerNames(Vector<String> nameList) {
        existNames = nameList;
    }

    public void setFileType(int type) {
        fileType = type;
    }

    private void doDismiss() {
        showingSoftInput = false;
        dismiss();
    }

    /**
     * Folders never need confirmation. For files, "a.hwp" renamed to "a.doc" returns true, while
     * "a.hwp" renamed to "b.HWP" returns false because the comparison ignores case.
     */
    public boolean needConfirm() {
        boolean needConfirm = false;

        if (fileType != FOLDER) {
            String renameTo = getRenameTo();
            String orgExt = FileUtils.getExtension(orgName);
            String newExt = FileUtils.getExtension(renameTo);

            if (!orgExt.equalsIgnoreCase(newExt)) {
                needConfirm = true;
            }
        }

        return needConfirm;
    }

    public int getResult() {
        return RESULT;
    }

    public String getRenameTo() {
        return renameTo;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // editText의 글자가 변할때마다 체크
        String text = s.toString().trim();

        boolean enableOk = false;
        // Empty text leaves enableOk false.
        if(TextUtils.isEmpty(text)){
        }else if (ManagerUtils.isValidFileName(text)) {
            // 문자열이 유효하다면, 이미 존재하는지 비교하여 확인
            boolean contained = existNames != null ? existNames.contains(text.toLowerCase()) : false;
            if (!contained) {
                enableOk = true;
            }
        }

        // When the text is invalid, renameTo keeps the previous valid value; the disabled OK
        // button keeps it from being used.
        if (enableOk) {
            renameTo = text;
        }

        okButton.setEnabled(enableOk);
        okButton.setFocusable(enableOk);
    }

    private void registRecevier() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media mount intents carry a file URI, and an intent with data only matches a filter that
        // names its scheme.
        filter.addDataScheme("file");
        // A new receiver is built on each start and replaces the reference to the previous one.
        mediaReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_MEDIA_MOUNTED.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                    doDismiss();
                }
            }
        };
        getContext().registerReceiver(mediaReceiver, filter);
    }

    private void unregistRecevier() {
        // mediaReceiver is never cleared, so a repeated unregister throws
        // IllegalArgumentException, which is ignored here.
        if (mediaReceiver != null) {
            try {
                getContext().unregisterReceiver(mediaReceiver);
            } catch (IllegalArgumentException e) {
                // Unregister Exception 우회
            }
        }
    }

    /**
     * The buttons set RESULT and mark a normal exit; cancel only resets the keyboard flag and
     * leaves RESULT as onStop sets it.
     */
    private class DialogActionListener implements OnCancelListener, OnClickListener {

        public void onCancel(DialogInterface dialog) {
            showingSoftInput = false;
        }

        public void onClick(DialogInterface dialog, int id) {
            normalExit = true;

            switch (id) {
                case DialogInterface.BUTTON_POSITIVE:
                    // OK 버튼
                    RESULT = 0;
                    doDismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    // CANCEL 버튼
                    RESULT = 1;
                    doDismiss();
                    break;
            }
        }
    }
}
