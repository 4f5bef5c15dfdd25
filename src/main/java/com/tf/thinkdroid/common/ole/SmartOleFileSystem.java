/*
 * Opens an OLE compound document by forwarding each OleFileSystem call to a FastOleFileSystem
 * built over the same file-backed binary. The constructor rejects any other kind of binary. For a
 * file over THRESHOLD it first opens, and at once closes, a stream on a content URI under this
 * app's ole authority, and only then builds the delegate. dispose releases the delegate and clears
 * it, so it must be the last call.
 */
package com.tf.thinkdroid.common.ole;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.tf.fastole.FastOleFileSystem;
import com.seltatec.io.DocumentSession;
import com.seltatec.io.FileRoBinary;
import com.seltatec.io.RoBinary;
import com.seltatec.ole.OleFileSystem;
import com.seltatec.ole.PropertySet;
import com.seltatec.ole.StorageEntry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * A proxy for {@link FastOleFileSystem} that only accepts a {@link FileRoBinary}.
 * Large files are first opened through the application's ole content provider.
 */
public class SmartOleFileSystem implements OleFileSystem {
    private FastOleFileSystem peer = null;

    /**
     * 2 * 1024 * 1024 = 2097152 bytes; the size test is strictly greater, so a file of exactly
     * 2097152 bytes skips the provider step.
     */
    public static final int THRESHOLD = 2 * 1024 * 1024;    // 2MB

    public static final String ERROR_FILE_BINARY_ONLY = "Sorry SmartOleFileSystem only supports FileRoBinary";

    public SmartOleFileSystem(RoBinary binary, DocumentSession documentSession
    						, Context context)
    {
    	if (!(binary instanceof FileRoBinary)) {
    		throw new RuntimeException(ERROR_FILE_BINARY_ONLY);
    	}

        FileRoBinary fileBinary = (FileRoBinary) binary;
        File file = fileBinary.getFile();

        if(binary.getSize() > THRESHOLD) {
        	// For a large file, open it once through the ole content provider before parsing.
        	String path = file.getPath();
        	StringBuilder builder = new StringBuilder();
        	builder.append("content://");
        	builder.append(getAuthority(context));
        	builder.append("/");
        	// Uri.encode also escapes '/', so the whole path becomes one segment: /sdcard/a b.doc
        	// becomes %2Fsdcard%2Fa%20b.doc.
        	builder.append(Uri.encode(path));

        	String uriString = builder.toString();
        	ContentResolver resolver = context.getContentResolver();
        	try {
				// Nothing is read from the stream; an IOException here is only printed, and
				// parsing still goes ahead.
				InputStream is = resolver.openInputStream(Uri.parse(uriString));
				if(is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
        }

        try {
			peer = new FastOleFileSystem(fileBinary, documentSession);
		} catch (IOException e) {
			// Wrapping the IOException means the constructor throws only unchecked exceptions.
			throw new RuntimeException(e);
		}
    }

	private static String getAuthority(Context context) {
		Context appContext = context.getApplicationContext();
		StringBuilder builder = new StringBuilder();
		builder.append(appContext.getPackageName());
		builder.append(".ole");
		return builder.toString();
	}

	@Override
    public void dispose() {
        peer.dispose();
		peer = null;
    }

	@Override
    public PropertySet createPropertySet(InputStream inputStream) {
        return peer.createPropertySet(inputStream);
    }

	@Override
    public StorageEntry getRoot() {
        return peer.getRoot();
    }
}
