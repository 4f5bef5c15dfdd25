/*
 * Collects recipient email addresses and an optional message for sharing a file, then returns them
 * to the caller as a result. Each recipient row is an inflated item view paired with an EmailEntry
 * that holds the row view and its address, and emailEntryList keeps the rows in screen order.
 * Typing, adding, deleting or picking addresses through the chooser activity re-runs validation
 * over the rows, and the share button is enabled only while every row holds an address matching
 * the pattern. On recreation, row texts are copied into the entries, parceled, and the rows are
 * rebuilt in onRestoreInstanceState.
 */
package com.tf.thinkdroid.manager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.lordedor.hancomviewer.filemanager.R;

/**
 * Show the form to send a file to other people.
 */
public class ShareActivity extends Activity implements View.OnClickListener {
    static private final String regex = "^[\\w!#$%&'*+/=?^`{|}~-]+(\\.[\\w!#$%&'*+/=?^`{|}~-]+)*@(?:\\w+\\.)+\\w+$";
    static private final Pattern pattern = Pattern.compile(regex); 

    public static final String EXTRA_FILENAME = "filename";
    public static final String EXTRA_RETURN_EMAILLIST = "return_email_list";
    public static final String EXTRA_RETURN_MESSAGE = "return_email_massage";
    /**
     * One entry per visible row, in the same order as the children of emailListLayout; replaced
     * wholesale on restore.
     */
    private ArrayList<EmailEntry> emailEntryList = new ArrayList<EmailEntry>();
    private LinearLayout emailListLayout;
    private EditText msgEditText;
    private LayoutInflater inflater;
    /**
     * A single watcher shared by every row's EditText, so any edit revalidates the whole list.
     */
    private EmailWatcher emailWatcher = new EmailWatcher();
    private Button shareButton;
    /**
     * Last validity pushed to the share button; it is saved and restored so the button state
     * survives recreation.
     */
    private boolean isContactValid = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.share);
        
        Intent shareIntent = getIntent();
        String fileName = shareIntent.getStringExtra(EXTRA_FILENAME);
        CharSequence title = getTitle();
        // The file name from the launching intent is prefixed to the existing title; a missing
        // extra is concatenated as "null".
        setTitle(fileName + " - " + title);
        
        emailListLayout = (LinearLayout) findViewById(R.id.email_list);
        
        ImageButton addButton = (ImageButton) findViewById(R.id.add_item);
        addButton.setOnClickListener(this);
        
        Button chooseEmailButton = (Button) findViewById(R.id.choose_email);
        chooseEmailButton.setOnClickListener(this);
        
        shareButton = (Button) findViewById(R.id.share);
        shareButton.setOnClickListener(this);
        // Starts disabled because the first row is empty and an empty address cannot match the
        // pattern; updateEmailValidity enables it later.
        shareButton.setEnabled(false);
        
        msgEditText = (EditText) findViewById(R.id.share_message);        
        inflater = LayoutInflater.from(this);
        
        // Only a fresh start gets the initial blank row; after recreation onRestoreInstanceState
        // rebuilds the saved rows, and adding one here as well would leave an extra row.
        if (savedInstanceState == null) {
            // TODO : add fresh
            addEditEmailView(new EmailEntry(), true);
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // The restored entries carry only their addresses, so their row views are recreated next
        // before anything reads entry.view.
        emailEntryList = savedInstanceState.getParcelableArrayList("email_entries");
        buildEditEmailViews();
        
        String message = savedInstanceState.getString("message");
        msgEditText.setText(message);
        
        isContactValid = savedInstanceState.getBoolean("validity");
        // Uses the saved flag directly instead of revalidating, keeping the button as it was
        // before recreation.
        shareButton.setEnabled(isContactValid);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Views are not parceled, so each row's current text is copied into its email field first;
        // saveValue needs entry.view to be set.
        for (int i = 0; i < emailEntryList.size(); i++) {
            EmailEntry entry = emailEntryList.get(i);
            entry.saveValue();
        }
        
        // for EmailEntry parcelable support
        outState.putParcelableArrayList("email_entries", emailEntryList);
        
        String message = msgEditText.getText().toString();
        outState.putString("message", message);
        
        outState.putBoolean("validity", isContactValid);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        
        if (id == R.id.add_item) {
            addEditEmailView(new EmailEntry(), true);
            
        } else if (id == R.id.delete_item) {
            // The click arrives on the delete button inside a row, so the tagged row view is found
            // by walking up from it.
            EmailEntry entry = findEntryForView(v);
            if (entry != null) {
                emailListLayout.removeView(entry.view);
                entry.view = null;
            }
            emailEntryList.remove(entry);
            // Revalidates after removal; deleting the last row leaves the list empty, which counts
            // as invalid and disables sharing.
            updateEmailValidity(checkEmailValidity());
            
        } else if (id == R.id.choose_email) {
            Intent intent = new Intent(EmailChooser.INTENT_ACTION);
            // Request code 7 is the one onActivityResult matches to read the chosen addresses.
            startActivityForResult(intent, 7); // TODO : CHECK REQUEST CODE
            
        } else if (id == R.id.share) {
            share();
        }
    }
    
    private void buildEditEmailViews() {
        emailListLayout.removeAllViews();
        
        for (int i = 0; i < emailEntryList.size(); i++) {
            EmailEntry entry = emailEntryList.get(i);
            // Passes false because these entries are already in emailEntryList; true would add
            // each one a second time.
            addEditEmailView(entry, false);
        }
    }
    
    private boolean isValidEmail(CharSequence strEmail) {
        if (strEmail == null) {
            return false;
        }
        
        Matcher matcher = pattern.matcher(strEmail);
        
        // matches() requires the whole string to fit the pattern, not just a substring of it.
        return matcher.matches();
    }
    
    // TODO : BETTER NAME?
    private void updateEmailValidity(boolean valid) {
        // Only touches the button when the value changes, since the watcher calls this on every
        // keystroke.
        if (isContactValid != valid) {
            isContactValid = valid;
            shareButton.setEnabled(isContactValid);
        }
    }
    
    private boolean checkEmailValidity() {
        int listSize = emailEntryList.size();
        // An empty list is invalid, so sharing needs at least one row.
        if (listSize == 0) {
            return false;
        }
        
        boolean ret = true;
        for (int i = 0; i < listSize; i++) {
            EmailEntry entry = emailEntryList.get(i);
            // Rows without a view are skipped; the first row whose text fails the pattern, a blank
            // row included, makes the whole list invalid.
            if (entry.view != null) {
                EditText data = (EditText)entry.view.findViewById(R.id.email_data);
                String email = data.getText().toString();
                if (isValidEmail(email) == false) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }
    
    /**
     * Merges chosen addresses into the rows: a row already holding the same address is reused,
     * otherwise the first blank row is filled, and only when neither exists is a new row appended.
     */
    private void addEditEmailViews(ArrayList<String> emailList) {
        for (int i = 0; i < emailList.size(); i++) {
            String email = emailList.get(i);
            EmailEntry reusableEntry = findReusableEntry(email);
            if (reusableEntry != null) {
                EditText editText = (EditText)reusableEntry.view.findViewById(R.id.email_data);
                // setText fires the shared watcher, so validity is recomputed here as well as
                // after the merge.
                editText.setText(email);
                reusableEntry.email = email;
            } else {
                EmailEntry newEntry = new EmailEntry();
                newEntry.email = email;
                addEditEmailView(newEntry, true);
            }
        }
    }
    
    // This method actually add an viewer to the list in the screen.
    // This will be invoked when user press the add button or choose multiple email.
    private void addEditEmailView(EmailEntry entry, boolean add) {
        // Inflated without attaching so the row can be wired up before addView places it at the
        // end of the list.
        View view = inflater.inflate(R.layout.share_email_item, emailListLayout, false);
        // Save the view data to the Parcelable emailEntry which will keep the state for later.
        entry.view = view;
        // The tag links the row back to its entry for findEntryForView when the delete button is
        // clicked.
        view.setTag(entry);
        
        EditText editText = (EditText)view.findViewById(R.id.email_data);
        editText.setText(entry.email);
        // The watcher is attached after the initial setText, so filling in a new row does not
        // itself trigger validation.
        editText.addTextChangedListener(emailWatcher);
        
        ImageButton btn = (ImageButton)view.findViewById(R.id.delete_item);
        btn.setOnClickListener(this);
        
        emailListLayout.addView(view);
        // add is false when rebuilding from emailEntryList, where the entry is already present.
        if (add) {
            emailEntryList.add(entry);
        }
        // Focus moves to the newest row so the user can type into it at once.
        editText.requestFocus();
    }
    
    private EmailEntry findReusableEntry(String email) {
        EmailEntry emptryEntry = null;
        for (int i = 0; i < emailEntryList.size(); i++) {
            EmailEntry entry = emailEntryList.get(i);
            
            EditText editText = (EditText)entry.view.findViewById(R.id.email_data);
            String editTextString = editText.getText().toString();
            
            if (editTextString.equals(email)) {
                emptryEntry = entry;
                break;
            }
            
            // The check on emptryEntry keeps the earliest blank row rather than a later one.
            if (editTextString.equalsIgnoreCase("") && emptryEntry == null) {
                emptryEntry = entry;
            }
        }
        return emptryEntry;
    }
    
    /**
     * Gathers the non-blank texts of all rows, attaches them and the message to an intent and
     * finishes with RESULT_OK.
     */
    private void share() {
        ArrayList<String> emails = new ArrayList<String>();
        for (int i = 0; i < emailEntryList.size(); i++) {
            EmailEntry entry = emailEntryList.get(i);
            if (entry.view != null) {
                EditText data = (EditText)entry.view.findViewById(R.id.email_data);
                String email = data.getText().toString();
                // Blank rows are left out, so the returned list can be shorter than the number of
                // rows.
                if (email != null && !email.equalsIgnoreCase("")) {
                    emails.add(email);
                }
            }
        }
        
        String message = msgEditText.getText().toString();
        
        // Reuses the launching intent as the result, so its existing extras go back to the caller
        // along with the new ones.
        Intent returnIntent = getIntent();
        if (returnIntent == null) {
            returnIntent = new Intent();
        }
        
        returnIntent.putStringArrayListExtra(EXTRA_RETURN_EMAILLIST, emails);
        returnIntent.putExtra(EXTRA_RETURN_MESSAGE, message);
        
        setResult(RESULT_OK, returnIntent);
        finish();
    }
    
    /**
     * Walks from the given view up through its parents until one carries an EmailEntry tag;
     * returns null if the root is reached first.
     */
    private EmailEntry findEntryForView(View v) {
        EmailEntry entry = null;
        do {
            Object tag = v.getTag();
            if (tag != null && (tag instanceof EmailEntry)) {
                entry = (EmailEntry)tag;
                break;
            }
            
            ViewParent parent = v.getParent();
            if (parent != null && (parent instanceof View)) {
                v = (View)parent;
            } else {
                v = null;
            }
        } while (v != null);
        return entry;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A cancelled chooser leaves the rows and the button unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        
        switch (requestCode) {
        case 7:
            ArrayList<String> emailList = data.getStringArrayListExtra(EmailChooser.EXTRA_RETURN_EMAILLIST);
            // Validity is computed over the chosen addresses, and over every row once they are
            // merged in.
            boolean valid = true;
            for (String email : emailList) {
                if (isValidEmail(email) == false) {
                    valid = false;
                    break;
                }
            }
            addEditEmailViews(emailList);
            // Both the chosen addresses and every row after merging must be valid; an older
            // invalid row keeps sharing disabled even when all chosen addresses pass.
            updateEmailValidity(valid && checkEmailValidity());
            break;
            
        default :
            break;
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // When the window gains focus, the focused EditText, or failing that the first email_data
        // field found in the layout, gets focus again and the soft keyboard is requested for it.
        if(hasFocus) {
            View view = getCurrentFocus();
            if(view != null && view instanceof EditText) {
                final EditText editText = (EditText) view;
                if (editText != null) {
                    // Runs 100 ms later from the view's message queue rather than inside this
                    // callback.
                    editText.postDelayed(new Runnable() {
                       public void run() {
                          if(editText!=null) {
                              editText.requestFocus();
                              InputMethodManager imm = (InputMethodManager)getSystemService(
                                      Context.INPUT_METHOD_SERVICE);
                              imm.showSoftInput(editText, 0);
                          }
                       }
                    },100);   
                }
            } else {
                final EditText edittext= (EditText) findViewById(R.id.email_data);
                if (edittext != null) {
                    edittext.postDelayed(new Runnable() {
                       public void run() {
                          if(edittext!=null) {
                              edittext.requestFocus();
                              InputMethodManager imm = (InputMethodManager)getSystemService(
                                      Context.INPUT_METHOD_SERVICE);
                              imm.showSoftInput(edittext, 0);
                          }
                       }
                    },100);   
                }
            }
        }
    }
    
    /**
     * Pairs a row view with its address; only the address goes into a Parcel, so a restored entry
     * has no view until addEditEmailView assigns one.
     */
    private static final class EmailEntry implements Parcelable {
        View view;
        String email;
        
        /**
         * Used by getParcelableArrayList to rebuild entries from the saved bundle; each result
         * holds only the address.
         */
        public static final Parcelable.Creator<EmailEntry> CREATOR = new Parcelable.Creator<EmailEntry>() {
            public EmailEntry createFromParcel(Parcel in) {
                EmailEntry entry = new EmailEntry();
                entry.email = in.readString();
                return entry;
            }

            public EmailEntry[] newArray(int size) {
                return new EmailEntry[size];
            }
        };
        
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(email);
        }
        
        /**
         * Copies the row's current text into email; must run while view is set, as it is in
         * onSaveInstanceState.
         */
        public void saveValue() {
            EditText editText = (EditText)view.findViewById(R.id.email_data);
            email = editText.getText().toString();
        }
    }
    
    private class EmailWatcher implements TextWatcher {
        
        @Override
        public void afterTextChanged(Editable s) {
            // Every edit in any row re-runs the full list check rather than checking just the
            // changed text.
            updateEmailValidity(checkEmailValidity());
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
