package com.tf.thinkdroid.manager;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * An ArrayAdapter over its own growable list, inflating the given row layout.
 */
public class ListArrayAdapter<T> extends ArrayAdapter<T> {

    public ListArrayAdapter(Context context, int resource) {
        super(context, resource, new ArrayList<T>());
    }
}
