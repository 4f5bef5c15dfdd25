/*
 * Callback with one method, onDBUpdated, to report that a database changed.
 */
package com.tf.thinkdroid.provider;

public interface OnDBUpdateListener {
    void onDBUpdated();
}
