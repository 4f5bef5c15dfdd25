package com.seltatec.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.util.IOUtils;

/**
 * Stream and file helpers; the copying is POI's.
 */
public class IoUtil {

    public static long copy(InputStream in, OutputStream out) throws IOException {
        return IOUtils.copy(in, out);
    }

    /**
     * Copies at most limit bytes.
     */
    public static long copyPartial(InputStream in, OutputStream out, long limit) throws IOException {
        return IOUtils.copy(in, out, limit);
    }

    /**
     * Closes without a checked exception; null is ignored.
     */
    public static void close(Closeable c) {
        IOUtils.closeQuietly(c);
    }

    /**
     * Deletes the file, or the directory with all it holds. Returns whether it is gone.
     */
    public static boolean rmdirs(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                rmdirs(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
