package com.tf.thinkdroid.manager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tf.thinkdroid.manager.ManagerUtils;
import com.tf.thinkdroid.manager.local.LocalFileListView;

/**
 * On media mounted or unmounted, reloads the local list while a card is present, else empties it
 * so that the list shows its no-card message.
 */
public class MediaMountReceiver extends BroadcastReceiver {

    private final LocalFileListView listView;

    public MediaMountReceiver(LocalFileListView listView) {
        this.listView = listView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ManagerUtils.isSdPresent()) {
            listView.changeDirectory(listView.currentDir);
        } else {
            listView.clear();
            listView.notifyDataSetChanged();
            listView.showEmptyView();
        }
    }
}
