/*
 * Writes straight through a RandomAccessFile on a temp file with no buffering. Appends go to the
 * file end, while positional writes patch an offset and return the pointer to the end. getBinary
 * closes the handle and each write reopens it when needed, so writing may continue after a binary
 * was taken.
 */
package com.seltatec.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileByteStorage implements IByteStorage {
    private File file;
    
    private RandomAccessFile randomAccessFile;
    
    private RoBinary roBinary;
    
    /**
     * Package-private, so instances come from ByteStorageFactory; the file is opened for reading
     * and writing.
     */
    FileByteStorage(File file) throws IOException {
        this.file = file;
        this.randomAccessFile = new RandomAccessFile(file, "rw");
    }
    
    @Override
    public void destory() throws IOException {
        if (randomAccessFile != null) {
            randomAccessFile.close();
            this.randomAccessFile = null;
        }
        if (roBinary != null) {
            roBinary.dispose();
            this.roBinary = null;
        }
        // The handle and the binary are released before the file is deleted.
        this.file.delete();
        this.file = null;
    }

    @Override
    public RoBinary getBinary() throws IOException {
        if (this.randomAccessFile != null) {
            this.randomAccessFile.close();
            this.randomAccessFile = null;
        }
        this.roBinary = RoBinary.createFileRoBinary(file);
        return this.roBinary;
    }

    @Override
    public long size() throws IOException {
        // Uses the open handle's length while writing, otherwise the file's length, or 0 once
        // destory has cleared both.
        return randomAccessFile != null ? randomAccessFile.length() : file != null ? file.length() : 0;
    }

    @Override
    public void write(byte b, int pos) throws IOException {
        if (randomAccessFile == null) {
            // No seek to the end is needed here, since the next line seeks to pos anyway.
            randomAccessFile = new RandomAccessFile(file, "rw");
        }
        randomAccessFile.seek(pos);
        randomAccessFile.writeByte(b);
        // Moving back to the end keeps following appends from landing after pos.
        randomAccessFile.seek(randomAccessFile.length());
    }

    @Override
    public void write(int b) throws IOException {
        if (randomAccessFile == null) {
            randomAccessFile = new RandomAccessFile(file, "rw");
            // A reopened handle starts at offset 0, so it is moved to the end to append rather
            // than overwrite.
            randomAccessFile.seek(randomAccessFile.length());
        }
        randomAccessFile.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, b.length);
    }

    @Override
    public void write(byte[] b, int len) throws IOException {
        if (randomAccessFile == null) {
            randomAccessFile = new RandomAccessFile(file, "rw");
            randomAccessFile.seek(randomAccessFile.length());
        }
        randomAccessFile.write(b, 0, len);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (randomAccessFile == null) {
            randomAccessFile = new RandomAccessFile(file, "rw");
            randomAccessFile.seek(randomAccessFile.length());
        }
        randomAccessFile.write(b, off, len);
    }

    @Override
    public void write(byte[] b, int off, int pos, int len) throws IOException {
        if (randomAccessFile == null) {
            randomAccessFile = new RandomAccessFile(file, "rw");
        }
        randomAccessFile.seek(pos);
        randomAccessFile.write(b, off, len);
        randomAccessFile.seek(randomAccessFile.length());
    }

}
