package com.lordedor.office;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Java binding to the native Lordedor Office engine.
 */
public class LordedorOfficeEngine {

    /**
     * Result codes returned by the native calls; zero means success.
     */
    public static final int E_NO_ERROR = 0;

    public static final int E_UNKNOWN = 1;

    public static final int E_FILE_NOT_FOUND = 2;

    public static final int E_FILE_IO = 3;

    public static final int E_UNKNOWN_FORMAT = 4;

    public static final int E_UNSUPPORTED_FORMAT = 5;

    public static final int E_WRONG_PASSWORD = 6;

    public static final int E_HIGHER_VERSION_ENCRYPTION = 7;

    public static final int E_HAS_DIGITAL_SIGNATURE = 8;

    public static final int E_HAS_DRM = 9;
    public static final int E_HAS_CERT_DRM = 10;
    public static final int E_NEED_PASSWORD = 11;
    public static final int E_HWPML_IS_NOT_SUPPORTED = 12;
    /**
     * Option ids for setOption. The viewer passes 1 to enable an option and 0 to disable it.
     */
    public static final int HWP_OPTION_SHOW_PAGE_LAYOUT = 0;

    public static final int HWP_OPTION_SHOW_PARAGRAPH_MARKS = 1;
    public static final int HWP_OPTION_SHOW_CONTROL_MARKS = 2;
    public static final int HWP_OPTION_SHOW_IMAGES = 3;
    public static final int HWP_OPTION_SHOW_TRANSPARENT_LINES = 4;
    public static final int HWP_OPTION_SHOW_MEMO = 5;
    public static final int HWP_OPTION_SHOW_MEMO_GUIDELINES = 6;

    static {
        // The native library loads when the class is initialized, before any native method can be
        // called.
        System.loadLibrary("hancomofficeengine");
    }

    private static String resourcePath = "";
    private static String hancomgraphicsName = "";
    private static final String TIMESTAMP_FILENAME = "timestamp";

    private long mNativeEngine = 0;

    public LordedorOfficeEngine() {
        onCreate();
    }

    /**
     * Synchronized on the same instance as the drawing calls, so teardown cannot overlap them.
     */
    public synchronized void destroy() {
        onDestroy();
    }

    public synchronized native int open(
            String filename, String filePassword,int pageWidth, int pageHeight);

    public synchronized native int close();

    public synchronized native int draw(Object canvas, int left, int top,
            int right, int bottom);

    public synchronized native int drawBitmap(Object bitmap, int left,
            int top, int right, int bottom);

    public synchronized native int drawPreviewPage(Object canvas, int index,
            int left, int top, int right, int bottom);

    public synchronized native int drawPreviewPageBitmap(Object bitmap,
            int index, int left, int top, int right, int bottom);

    public synchronized native int setOption(int id, int value);

    /**
     * Sets the static paths before onStart runs. The resource path becomes fontsRootPath/hnc,
     * replacing any value set by installAppData.
     */
    public static boolean start(File fontsRootPath,String hancomgraphicsName) throws IOException {
        resourcePath = new File(fontsRootPath, "hnc").getAbsolutePath();
        LordedorOfficeEngine.hancomgraphicsName = hancomgraphicsName;
        onStart();
        return true;
    }

    public static boolean finish() {
        onFinish();
        return true;
    }

    public static native void loadJni();

    private synchronized native void onCreate();

    private synchronized native void onDestroy();

    private static native void onStart();

    private static native void onFinish();

    public synchronized native float getScale();

    public synchronized native int setGeometry(int top, int left, int right,
            int bottom);

    public synchronized native int zoom(float zoom, int zoomCentreX,
            int zoomCentreY);

    public synchronized native int setPosition(float pos);

    public synchronized native float getPosition();

    public synchronized native int scroll(int dx, int dy);

    public synchronized native int setCurrentPage(int i);

    public synchronized native int getCurrentPage();

    public synchronized native int getNumberOfPages();

    public synchronized native int getPageHeight(int page);

    public synchronized native int getPageWidth(int page);

    public synchronized native int getScrollX();

    public synchronized native int getScrollY();

    public synchronized native int getScrollWidth();

    public synchronized native int getScrollHeight();

    public synchronized native boolean moveCaretPos(boolean isNext);

    public synchronized native boolean paginateTo(int page);

    public synchronized native int getPaginatedCount();

    public synchronized native boolean find(
            String text, boolean matchCase, boolean wrapSearch,
            boolean forwardSearch);

    public synchronized native boolean findCancel();

    // Any failure to read or parse either timestamp forces an update.
    public static boolean needAppDataUpdate(InputStream timestampStream,
            File dataDir) {
        // Returns true when the bundled timestamp is greater than the installed one. Each failure
        // sets src to 1 and dst to a negative value, forcing true. Bundled 5 against installed 3
        // gives true; equal values give false.
        long magicSrc = -1;
        long magicDst = -1;
        final byte[] buffer = new byte[64];

        try {
            // Only the first 64 bytes are read, so a longer timestamp is cut off.
            timestampStream.read(buffer);
            // trim also strips the NUL bytes left in the unused part of the buffer.
            magicSrc = Long.valueOf(new String(buffer).trim());

            final File timestampFile =
                    new File(dataDir, "hnc" + "/" + TIMESTAMP_FILENAME);
            final InputStream in = new FileInputStream(timestampFile);
            // The bundled digits are cleared first, so a shorter installed value is read alone.
            Arrays.fill(buffer, (byte) 0);
            try {
                in.read(buffer);
            } finally {
                in.close();
            }
            magicDst = Long.valueOf(new String(buffer).trim());
        } catch (final FileNotFoundException e) {
            magicDst = -1;
            magicSrc = 1;
        } catch (final NumberFormatException e) {
            magicDst = -2;
            magicSrc = 1;
        } catch (final IOException e) {
            magicDst = -3;
            magicSrc = 1;
        } catch (final SecurityException e) {
            magicDst = -4;
            magicSrc = 1;
        }

        return magicSrc > magicDst;
    }

    private static void copyToFile(File file, InputStream is,
            byte[] buffer) throws IOException {
        final FileOutputStream os = new FileOutputStream(file);
        copyToStream(os, is, buffer);
        os.close();
    }

    private static void copyToStream(OutputStream os, InputStream is,
            byte[] buffer) throws IOException {
        // Stops at the first read that returns 0 or -1 bytes.
        int n = is.read(buffer);
        while (n > 0) {
            os.write(buffer, 0, n);
            n = is.read(buffer);
        }
    }

    public static boolean installAppData(InputStream appDataStream,
            InputStream timestampStream, File dataDir)
            throws IOException {
        final File dataDirHnc = new File(dataDir, "hnc");

        // resourcePath is set even when creating the directory then fails.
        resourcePath = dataDirHnc.getAbsolutePath();
        if (!dataDirHnc.isDirectory()) {
            // File exists but not dir
            if (dataDirHnc.exists()) {
                // A plain file with this name is removed so that the directory can be created.
                dataDirHnc.delete();
            }

            if (!dataDirHnc.mkdir()) {
                return false;
            }
        }

        // One buffer is reused for every entry and for the timestamp.
        final byte[] buffer = new byte[8192];
        final ZipInputStream in = new ZipInputStream(appDataStream);
        ZipEntry entry = in.getNextEntry();
        while (entry != null) {
            final String name = entry.getName();
            if (entry.isDirectory()) {
                final File dir = new File(dataDirHnc, name);
                dir.mkdir();
            } else {
                final File file = new File(dataDirHnc, name);
                // Entry files are written relative to hnc, and their parent directory must already
                // exist, so directory entries have to come before their files in the archive.
                copyToFile(file, in, buffer);
            }
            in.closeEntry();
            entry = in.getNextEntry();
        }
        in.closeEntry();
        in.close();

        final File ftimestamp =
                new File(dataDirHnc, TIMESTAMP_FILENAME);
        // The timestamp is written last. An interrupted unpack leaves the old timestamp or none,
        // and needAppDataUpdate then still reports an update.
        copyToFile(ftimestamp, timestampStream, buffer);

        return true;
    }
}
