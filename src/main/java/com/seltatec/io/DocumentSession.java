/*
 * Keeps per-document state in a scratch map (start time, URI and a lazily created binary) and
 * manages two folders under a base dir supplied by subclasses: a transient folder keyed by session
 * start time and a static folder for cache files. begin wipes and recreates the transient folder,
 * end removes it, and temp files are created inside it. A static field holds one fallback session
 * for the process. A cache entry counts as complete when both its data file and an ".info" marker
 * beside it exist.
 */
package com.seltatec.io;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class DocumentSession {

    private static final String CACHE_INFO_SUFFIX = ".info";

    private static DocumentSession fallbackSession = null;

    public static DocumentSession getFallbackSession() {
        return fallbackSession;
    }

    public static void setFallbackSession(DocumentSession fallbackSession) {
        DocumentSession.fallbackSession = fallbackSession;
    }

    public static final String KEY_START_TIME_LONG = "session.start";

    public static final String KEY_URI_STRING = "session.uri";

    public static final String KEY_BINARY_ROBINARY = "session.binary";

    public static final String STATIC_DIRNAME = "static";

    public static final String TRANSIENT_DIRNAME = "transient";

    private Map<Object, Object> scratch;

    private File getTempDir() {
        String base = this.getSessionBaseDir();
        long startTime = getStartTime();
        char sep = File.separatorChar;

        // Example: base "/data" and start time 1000 give "/data/1000/transient" on Unix-like
        // systems, so sessions started at different milliseconds get separate folders.
        File result = new File(base + sep + startTime + sep + TRANSIENT_DIRNAME);
        return result;
    }

    private void prepareTransients() {
        File tempDir = getTempDir();
        if (tempDir.exists()) {
            // Leftover contents at the same path are deleted so begin always starts with an empty
            // folder.
            IoUtil.rmdirs(tempDir);
        }
        if (!tempDir.mkdirs()) throw new IllegalStateException("Failed to create directory : " + tempDir);
    }

    private void removeTransients() {
        IoUtil.rmdirs(getTempDir());
    }

    protected abstract RoBinary createBinary(String uri);

    public DocumentSession(String uri) {
        scratch = new HashMap<Object, Object>();
        // The start time must be stored before any temp-dir use, because getStartTime unboxes it
        // as a Long.
        put(KEY_START_TIME_LONG, System.currentTimeMillis());
        put(KEY_URI_STRING, uri);
    }

    public File createTempFile() {
        return createTempFile(null);
    }

    public File createTempFile(String ext) {
        return createTempFile("seltatec", ext);
    }

    public File createTempFile(String prefix, String ext) {
        // A null extension becomes "bin", and the folder is created on demand, so temp files can
        // be made even without begin.
        if (ext == null) ext = "bin";
        File tmpDir = this.getTempDir();
        if (!tmpDir.exists())
            tmpDir.mkdirs();

        try {
            File newTmpFile = File.createTempFile(prefix, "." + ext, getTempDir());
            return newTmpFile;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Get a value from the internal scratchpad.
     */
    public final Object get(Object key) {
        return scratch.get(key);
    }

    /**
     * Prepares an empty transient directory for this session.
     */
    public void begin() {
        prepareTransients();
    }

    /**
     * Does cleanup task such as removing files under transient directory.
     */
    public void end() {
        removeTransients();
    }

    /**
     * Put a value to the internal scratchpad.
     */
    public final void put(Object key, Object value) {
        scratch.put(key, value);
    }

    public final int getInt(Object key, int defaultValue) {
        Object v = get(key);
        // Returns defaultValue for absent keys and for values that are not an Integer, such as a
        // Long.
        if (v != null && v instanceof Integer) defaultValue = (Integer) v;
        return defaultValue;
    }

    public abstract String getSessionBaseDir();

    public String getStaticBaseDir() {
        char sep = File.separatorChar;
        // The trailing separator lets callers append a relative path directly.
        return getSessionBaseDir() + sep + STATIC_DIRNAME + sep;
    }

    public RoBinary getBinary() {
        RoBinary result = (RoBinary) get(KEY_BINARY_ROBINARY);
        // Created once through the subclass and cached in the scratch map, so later calls return
        // the same object.
        if (result == null) {
            String uri = getUri();
            result = createBinary(uri);
            put(KEY_BINARY_ROBINARY, result);
        }
        return result;
    }

    public long getStartTime() {
        return (Long) get(KEY_START_TIME_LONG);
    }

    public final String getUri() {
        return get(KEY_URI_STRING).toString();
    }

    public final boolean isCacheComplete(String path) {
        String fullpath = this.getStaticBaseDir() + path;
        File dataFile = new File(fullpath);
        boolean result = false;
        if (dataFile.exists()) {
            // The marker is the data path plus ".info"; for example "a/b.xml" pairs with
            // "a/b.xml.info".
            fullpath += CACHE_INFO_SUFFIX;
            File logFile = new File(fullpath);
            result = logFile.exists();
        }
        return result;
    }

    public final void setCacheComplete(String path) {
        String fullpath = getStaticBaseDir() + path;
        fullpath += CACHE_INFO_SUFFIX;
        File logFile = new File(fullpath);
        try {
            // createNewFile leaves an existing marker in place; the data file itself is not
            // checked here.
            logFile.createNewFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
