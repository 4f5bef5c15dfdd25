/*
 * Serves a read-only file descriptor for an OLE file named by the URI path. Every query, insert,
 * update, delete and getType call throws through err; only openFile and getAuthority do real work.
 * openFile opens the file as a read-only binary inside an AndroidDocumentSession keyed by the URI,
 * builds a FastOleFileSystem over it, and returns a descriptor for that system's cache file
 * "/__CACHED__". The authority is the package name plus ".ole".
 */
package com.tf.thinkdroid.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.tf.fastole.FastOleFileSystem;
import com.tf.thinkdroid.common.app.AndroidDocumentSession;
import com.seltatec.io.DocumentSession;
import com.seltatec.io.FileRoBinary;
import com.seltatec.io.RoBinary;

import java.io.File;
import java.io.FileNotFoundException;

public class OleServiceProvider extends ContentProvider {

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        err();
        return -1;
    }

    @Override
    public String getType(Uri uri) {
        err();
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        err();
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        err();
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        err();
        return -1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Log.d("OleServiceProvider", "OLE extraction requested for " + uri);
        // Uri.decode is applied to the path, so escape sequences still left in it become plain
        // characters before the file lookup.
        File oleFile = new File(Uri.decode(uri.getPath()));
        // Check file exists
        if (!oleFile.exists()) { throw new FileNotFoundException(); }

        // Extract file
        Context cxt = getContext();
        ContentResolver cr = cxt.getContentResolver();

        // Declared outside the try so the finally block can release whatever was opened, in
        // reverse order of creation.
        DocumentSession dss = null;
        RoBinary rb = null;

        FastOleFileSystem fs = null;
        try {
            int openMode = ParcelFileDescriptor.MODE_READ_ONLY;
            dss = new AndroidDocumentSession(uri.toString(), cr);
            dss.begin();

            rb = RoBinary.createFileRoBinary(oleFile);

            // The cast requires createFileRoBinary to return a FileRoBinary for a file argument.
            fs = new FastOleFileSystem((FileRoBinary) rb, dss);
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(fs.getCacheFile("/__CACHED__"), openMode);
            return pfd;

        } catch (Throwable e) {
            // Any failure, checked or not, is rethrown as an unchecked RuntimeException; only the
            // missing-file case above surfaces as FileNotFoundException.
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            if (fs != null)
                fs.dispose();
            if (rb != null)
                rb.dispose();
            if (dss != null)
                dss.end();
        }
    }

    /**
     * Always throws, so every data-access call on this provider fails with a RuntimeException.
     */
    private void err() {
        throw new RuntimeException("Do not call this");
    }

    /**
     * Builds the authority for OLE content URIs, e.g. package com.example gives com.example.ole.
     */
    public static String getAuthority(Context cxt) {
        String pkgname = cxt.getApplicationContext().getPackageName();
        String authority = pkgname + ".ole";
        return authority;
    }
}
