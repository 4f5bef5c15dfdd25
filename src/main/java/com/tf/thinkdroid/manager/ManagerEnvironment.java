/*
 * Holds process-wide static state for the file manager. This includes the supported document
 * extensions, a snapshot of the system configuration whose locale activities reapply on
 * configuration changes, and factories for the root files of the local and recent-document views.
 * init sets up hidden-file rules once per process but takes a fresh configuration snapshot on
 * every call; getConfiguration takes a snapshot lazily when none exists yet.
 */
package com.tf.thinkdroid.manager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.tf.thinkdroid.manager.file.IFile;
import com.tf.thinkdroid.manager.local.LocalFile;
import com.tf.thinkdroid.manager.local.LocalVirtualRoot;
import com.tf.thinkdroid.provider.RecentFilesProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.StringTokenizer;

public class ManagerEnvironment {

    private static String[] EXTENSIONS = {"docx", "doc", "rtf", "txt", "xml", "dot", "dotx", "xls", "xlsx", "csv",
                                          "xlt", "xltx", "ppt", "pptx", "pps", "pot", "ppsx", "potx", "pdf", "hwp",
                                          "hwt", "zip",};

    private static IFile LOCAL_ROOT;

    private static Configuration config;

    private static boolean inited = false;

    public static void init(Context context) {
        if (!inited) {
            ManagerUtils.initHiddenFileRules(context);
            inited = true;
        }

        Configuration systemConfig = Resources.getSystem().getConfiguration();
        // Replaced on every call, so a later init picks up the system locale current at that time.
        config = new Configuration(systemConfig);
    }

    public static String[] getExtensions() {
        return EXTENSIONS;
    }

    public static Configuration getConfiguration() {
        if (config == null) {
            Configuration systemConfig = Resources.getSystem().getConfiguration();
            config = new Configuration(systemConfig);
        }
        return config;
    }

    /**
     * With ROOT_LIST empty, a new LocalFile for the external storage mount directory is returned
     * on each call and nothing is cached. A colon-separated list such as "/a:/b" would give two
     * roots wrapped in one LocalVirtualRoot and cached in LOCAL_ROOT, while a single entry also
     * falls back to the mount directory.
     */
    public static IFile getLocalRootFile() {
        if (LOCAL_ROOT == null) {
            String ROOT_LIST = "";
            //this branch is to load file list under external storage mount directory only.
            if (ROOT_LIST == null || ROOT_LIST.equalsIgnoreCase(""))
                return new LocalFile(Constants.EXTERNAL_STORAGE_MOUNT_DIR);

            StringTokenizer tokenizer = new StringTokenizer(ROOT_LIST, ":");
            int count = tokenizer.countTokens();
            //Only reasonale root is found, so the whole root is displayed in all devices.
            if (count == 1)
                return new LocalFile(Constants.EXTERNAL_STORAGE_MOUNT_DIR);

            LocalFile[] roots = new LocalFile[count];
            int i = 0;
            while (tokenizer.hasMoreTokens()) {
                String path = tokenizer.nextToken();
                roots[i] = new LocalFile(path);
                i++;
            }

            LOCAL_ROOT = new LocalVirtualRoot(roots);
        }
        return LOCAL_ROOT;
    }

    public static IFile getLocalStartLocationFile() {
        return new LocalFile(Constants.EXTERNAL_STORAGE_DIR_PATH);
    }

    /**
     * Builds a virtual root from every row of the recent-files provider. The context must be an
     * Activity, because the cursor is handed to startManagingCursor.
     */
    public static IFile getRecentRootFile(Context context) {
        Uri contentUri = RecentFilesProvider.getContentUri(context);
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Uri.parse(contentUri.toString()), null, null, null, null);
        ((Activity) context).startManagingCursor(cursor);

        int count = cursor.getCount();
        LocalFile[] roots = new LocalFile[count];

        cursor.moveToFirst();
        for (int i = 0; i < count; i++) {
            String intent = cursor.getString(cursor.getColumnIndex("intent"));
            String fullPath = intent.substring(intent.indexOf("://") + 3, intent.indexOf('#'));

            try {
                fullPath = URLDecoder.decode(fullPath, "utf8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            roots[i] = new LocalFile(fullPath);
            cursor.moveToNext();
        }

        return new LocalVirtualRoot(roots);
    }
}
