/*
 * Reads a file as a read-only binary. Random access through get and copyToBytes uses one lazily
 * opened read-only RandomAccessFile per instance, while streams and writeTo open their own
 * readers. A static counter shared by all instances tracks open handles; once it passes 256,
 * handles are closed after use so that many binaries don't keep many files open at once.
 */
package com.seltatec.io;

import com.tf.io.SeekableFileInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class FileRoBinary extends RoBinary {

    private final static short MANY_FILE_THRESHOLD = 256;

    /**
     * Incremented on each lazy open in getRaf and decremented on each close.
     */
    private static short openFileCount = 0;

    private File srcFile = null;

    private RandomAccessFile raf = null;

    private RandomAccessFile getRaf() {
        if (raf == null) {
            try {
                raf = new RandomAccessFile(srcFile, "r");
                openFileCount++;
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        return raf;
    }

    public void _closeRafIfInManyFileMode() {
        // Example: with 257 open handles this instance closes its own, dropping the count to 256;
        // a later access reopens it through getRaf.
        if (openFileCount > MANY_FILE_THRESHOLD) {
            try {
                if (raf != null) {
                    raf.close();
                    --openFileCount;
                }
                raf = null;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public byte[] copyToBytes(int srcOffset, int len) {
        byte[] result = new byte[len];
        try {
            RandomAccessFile raf = getRaf();
            raf.seek(srcOffset);
            raf.read(result, 0, len);
            // Closing after the read, not before, lets the read use the handle just opened.
            _closeRafIfInManyFileMode();
            return result;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public InputStream createInputStream() {

        // The returned stream opens the file on its own, so the idle handle can be released first.
        _closeRafIfInManyFileMode();

        return new SeekableFileInputStream(srcFile);
    }

    public void dispose() {
        try {
            if (raf != null) raf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (raf != null) openFileCount--;
    }

    public byte get(int idx) {
        int result;
        try {
            RandomAccessFile raf = getRaf();
            raf.seek(idx);
            // raf.read() returns an int from 0 to 255, which is narrowed back to a signed byte.
            result = raf.read();
            return (byte) result;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] getBytes() {
        return copyToBytes();
    }

    public File getFile() {
        return this.srcFile;
    }

    @Override
    public int getSize() {
        // The length is read from the file on each call, so it reflects the current size on disk.
        return (int) srcFile.length();
    }

    @Override
    public void writeTo(OutputStream destOut) throws IOException {
        FileInputStream fis = new FileInputStream(srcFile);
        try {
            IoUtil.copy(fis, destOut);
        } finally {
            fis.close();
        }
    }

    public FileRoBinary(File srcFile) {
        this.srcFile = srcFile;
    }

}
