/*
 * Shows a single-choice list of sort options taken from a string array, with OK and Cancel
 * buttons. Callers preselect a position with setSeletedPosition and can hide the third entry.
 * After the dialog closes they read getResult (0 for OK, 1 otherwise) and getSortBy. The checked
 * position is carried through a state save and restore.
 */
package com.tf.thinkdroid.manager.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import kr.co.lordedor.hancomviewer.filemanager.R;

public class SortByDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private static final String STATE_SORTBY_POSITION = "state_sortby_position";

    private ListView choice;
    private ArrayAdapter<String> adapter;
    private String[] items;

    /**
     * 0 after OK, 1 after Cancel or any close without a button; onStop enforces the latter.
     */
    private int RESULT = 1;
    private boolean normalExit = false;

    public SortByDialog(Context context) {
        super(context);

        // set Title
        setTitle(R.string.sort_title);

        setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.ok), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel), this);

        // set View
        choice = new ListView(context);
        choice.setCacheColorHint(Color.TRANSPARENT);

        choice.setDivider(context.getResources().getDrawable(R.drawable.divider_sortby_dialog));
        adapter = new ArrayAdapter<String>(context, R.layout.simple_list_item_single_choice, R.id.text1);
        choice.setAdapter(adapter);
        choice.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Checking is handled by the single-choice mode, so this listener does nothing.
        choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        setView(choice);

        setInverseBackgroundForced(true);

        // add Items
        items = context.getResources().getStringArray(R.array.sortby);
        // Every array entry is added, so the list starts with all options.
        for (int index = 0; index < items.length; index++) {
            adapter.add(items[index]);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int position = savedInstanceState.getInt(STATE_SORTBY_POSITION);
        choice.clearChoices();
        choice.setItemChecked(position, true);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        bundle.putInt(STATE_SORTBY_POSITION, choice.getCheckedItemPosition());
        return bundle;
    }

    public void setSeletedPosition(int position) {
        choice.clearChoices();
        choice.setItemChecked(position, true);
    }

    /**
     * Toggles only the third array entry, keyed on the current count. With 3 entries and enable
     * false, items[2] is removed and 2 remain; with 2 entries and enable true, it is added back.
     * Any other count leaves the list unchanged.
     */
    public void enableSortBySize(boolean enable) {
        if (enable && adapter.getCount() == 2) {
            adapter.add(items[2]);
        } else if (!enable && adapter.getCount() == 3) {
            adapter.remove(items[2]);
        }
    }

    /**
     * AlertDialog buttons dismiss the dialog on their own, so only the result is recorded here.
     */
    public void onClick(DialogInterface dialog, int id) {
        normalExit = true;

        switch (id) {
            case DialogInterface.BUTTON_POSITIVE:
                // OK 버튼
                RESULT = 0;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                RESULT = 1;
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
        // A close without a button press, such as the back key, leaves normalExit false and forces
        // the result to 1.
        if (!normalExit) {
            RESULT = 1;
        }
    }

    public int getResult() {
        return RESULT;
    }

    /**
     * Returns ListView.INVALID_POSITION when nothing is checked.
     */
    public int getSortBy() {
        return choice.getCheckedItemPosition();
    }
}
