/*
 * Lists the files shown in a recent-files browser. The root comes from ManagerEnvironment's recent
 * root, and the start location is the local start location. Listing runs through a
 * LocalFileSystemView that reports back to this view as its listener. The filter passes only files
 * with extension hwp or hwt, in any case, and drops hidden files unless the hidden-files
 * preference is on. When a listing finishes, items are built on the calling thread, and then the
 * list is cleared and refilled, or the empty view shown, inside a runnable posted to the message
 * handler.
 */
package com.tf.thinkdroid.manager.recent;

import android.content.Context;
import android.widget.TextView;

import com.tf.thinkdroid.common.app.ManagerPreferences;
import com.tf.thinkdroid.common.util.FileUtils;
import com.tf.thinkdroid.manager.FileListItem;
import com.tf.thinkdroid.manager.FileListView;
import com.tf.thinkdroid.manager.ManagerEnvironment;
import com.tf.thinkdroid.manager.ManagerUtils;
import com.tf.thinkdroid.manager.MessageHandler;
import com.tf.thinkdroid.manager.action.ListFilesController;
import com.tf.thinkdroid.manager.file.IFile;
import com.tf.thinkdroid.manager.file.IFileFilter;
import com.tf.thinkdroid.manager.file.IFileSystemView;
import com.tf.thinkdroid.manager.local.LocalFile;
import com.tf.thinkdroid.manager.local.LocalFileListItem;
import com.tf.thinkdroid.manager.local.LocalFileSystemView;

import java.util.ArrayList;

import kr.co.lordedor.hancomviewer.filemanager.R;

public class RecentFileListView extends FileListView implements ListFilesController.ListFilesListener {

    /**
     * Handler whose thread rebuilds the list after each listing; listFilesFinished needs it to be
     * non-null.
     */
    protected MessageHandler msgHandler;

    public RecentFileListView(Context context, MessageHandler handler) {
        super(context);
        msgHandler = handler;
    }

    @Override
    protected IFile createRootDir() {
        return ManagerEnvironment.getRecentRootFile(getContext());
    }

    @Override
    protected IFile createStartDir() {
        return ManagerEnvironment.getLocalStartLocationFile();
    }

    @Override
    protected IFileSystemView createFileSystemView() {
        LocalFileSystemView fsv = new LocalFileSystemView();
        // Registering this view as listener is what routes each finished listing into
        // listFilesFinished.
        fsv.addListFilesListener(this);

        return fsv;
    }

    @Override
    protected IFileFilter getFileFilter() {
        return new IFileFilter() {
            @Override
            public boolean accept(IFile pathname) {
                // The cast assumes the file system view hands the filter only LocalFile instances;
                // any other IFile throws ClassCastException.
                LocalFile f = (LocalFile) pathname;

                // The preference is read again for every file checked, so a change takes effect on
                // the next listing.
                boolean showHiddenFiles = ManagerPreferences.getInstance(getContext()).showHiddenFiles();

                // A file counts as hidden if either the file itself reports it or ManagerUtils
                // judges its path hidden.
                if (!showHiddenFiles && (f.isHidden() || ManagerUtils.isHiddenFile(f.getPath()))) {
                    return false;
                } else {
                    String ext = FileUtils.getExtension(f);
                    // Example: "Report.HWP" gives extension HWP and passes, while a .txt file
                    // falls through to the final false.
                    if ("hwp".equalsIgnoreCase(ext) || "hwt".equalsIgnoreCase(ext)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    @Override
    public FileListItem createFileListItem() {
        return new LocalFileListItem();
    }

    @Override
    public FileListItem createFileItem(IFile file) {
        // The cast fails if the base createFileItem returns anything other than a
        // LocalFileListItem.
        LocalFileListItem item = (LocalFileListItem) super.createFileItem(file);
        updateDrmContent(item);
        return item;
    }

    private void updateDrmContent(LocalFileListItem item) {
        if (item.file.isDirectory()) {
        }
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
        // The label text depends on storage: with no SD card present it shows the no-sdcard
        // message, otherwise the no-files message.
        TextView emptyLabel = (TextView) getEmptyView().findViewById(R.id.empty_label);
        if (!ManagerUtils.isSdPresent()) {
            emptyLabel.setText(R.string.msg_no_sdcard);
        } else {
            emptyLabel.setText(R.string.msg_no_files);
        }
    }

    @Override
    public void listFilesStarted() {

    }

    @Override
    public void listFilesUpdated(IFile file) {

    }

    @Override
    public void listFilesFinished(ArrayList<IFile> files) {
        final ArrayList<FileListItem> items = new ArrayList<FileListItem>();
        FileListItem item;

        // An up-directory entry goes first whenever the current directory is not the root,
        // compared by path string.
        if (!currentDir.getPath().equals(ROOT_DIR.getPath())) {
            item = createUpDirectoryItem(currentDir);
            items.add(item);
        }

        // A null file list is treated as empty, so at the root it leads to the empty view.
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                item = createFileItem(files.get(i));
                items.add(item);
            }
        }

        // The item list is final and fully built before posting, so the runnable only changes view
        // state on the handler's thread.
        msgHandler.post(new Runnable() {
            @Override
            public void run() {
                clear();
                // Example: at the root with no matches the list is empty and the empty view is
                // shown, while one level down the up item alone keeps it non-empty.
                if (items.size() < 1) {
                    showEmptyView();
                } else {
                    for (FileListItem item : items) {
                        addItem(item);
                    }
                }

                // Notify runs in both branches so the cleared list is redrawn even when it is
                // empty.
                notifyDataSetChanged();
                requestFocus();
            }
        });
    }

    @Override
    public void listFilesFailed(int state) {

    }
}
