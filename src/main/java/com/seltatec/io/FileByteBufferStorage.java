/*
 * Writes into a temp file, staging appended bytes in a 1024-byte heap buffer that is drained to
 * the file before any size query, positional write, binary handoff or disposal. Positional writes
 * bypass the buffer and patch the file in place. getBinary closes the file handle, and a later
 * write reopens it at the end through flush.
 */
package com.seltatec.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class FileByteBufferStorage implements IByteStorage {
    private File file;
    
    private ByteBuffer buffer;
    
    private final int BUFFER_SIZE = 1024;
    
    private RandomAccessFile randomAccessFile;
    
    private RoBinary roBinary;
    
    public FileByteBufferStorage(File file) throws IOException {
        this.file = file;
        this.randomAccessFile = new RandomAccessFile(file, "rw");
        this.buffer = ByteBuffer.allocate(BUFFER_SIZE);
    }
    
    private void checkBuffer(int len) throws IOException {
        // Example: 1000 bytes pending plus a 30-byte write exceeds 1024, so the 1000 go out first
        // and the 30 are then staged.
        if ((buffer.position()+len) > BUFFER_SIZE) {
            flush();
        }
    }
    
    private void flush() throws IOException {
        // Copies the pending bytes from 0 up to the current position, appends them, then clears
        // the buffer for reuse.
        byte[] data = read();
        int len = data.length;
        if (randomAccessFile == null) {
            // getBinary closed and cleared the handle; reopen it at the end to append.
            randomAccessFile = new RandomAccessFile(file, "rw");
            randomAccessFile.seek(randomAccessFile.length());
        }
        randomAccessFile.write(data, 0, len);
        ((Buffer) buffer).clear();
    }
    
    private void flush(byte[] data) throws IOException {
        // Writes the array at the handle's current position, which the preceding flush left at the
        // file end.
        randomAccessFile.write(data);
    }
    
    private byte[] read() {
        byte[] data = new byte[buffer.position()];
        System.arraycopy(buffer.array(), 0, data, 0, buffer.position());
        return data;
    }
    
    @Override
    public void destory() throws IOException {
        if (randomAccessFile != null) {
            // Pending bytes are written before the handle is closed, and the handle and binary are
            // released before the file is deleted.
            flush();
            randomAccessFile.close();
            this.randomAccessFile = null;
        }
        if (roBinary != null) {
            roBinary.dispose();
            this.roBinary = null;
        }
        this.file.delete();
        this.file = null;
        ((Buffer) this.buffer).clear();
        this.buffer = null;
    }

    @Override
    public RoBinary getBinary() throws IOException {
        if (this.randomAccessFile != null) {
            // Draining first lets the binary see every byte written so far.
            flush();
            this.randomAccessFile.close();
            this.randomAccessFile = null;
        }
        this.roBinary = RoBinary.createFileRoBinary(file);
        return this.roBinary;
    }

    @Override
    public long size() throws IOException {
        // Flushing puts staged bytes into the length; once destory has cleared both handle and
        // file, 0 is returned.
        flush();
        return randomAccessFile != null ? randomAccessFile.length() : file != null ? file.length() : 0;
    }

    @Override
    public void write(byte b, int pos) throws IOException {
        // pos is a file offset: pending bytes go out first, then the byte is written in place.
        flush();
        randomAccessFile.seek(pos);
        randomAccessFile.writeByte(b);
        // Returning the pointer to the end keeps later flushed appends after the existing data.
        randomAccessFile.seek(randomAccessFile.length());
    }

    @Override
    public void write(int b) throws IOException {
        checkBuffer(1);
        buffer.put((byte) b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        checkBuffer(b.length);
        try {
            buffer.put(b);
        } catch(BufferOverflowException e) {
            // An array larger than the buffer can never fit; ByteBuffer.put transfers nothing on
            // overflow, so the whole array goes straight to the file after checkBuffer has drained
            // pending bytes.
            flush(b);
        }
    }

    @Override
    public void write(byte[] b, int len) throws IOException {
        checkBuffer(len);
        try {
            buffer.put(b, 0, len);
        } catch(BufferOverflowException e) {
            // Only the first len bytes are copied out for the direct write.
            byte[] data = new byte[len];
            System.arraycopy(b, 0, data, 0, len);
            flush(data);
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        checkBuffer(len);
        try {
            buffer.put(b, off, len);
        } catch(BufferOverflowException e) {
            byte[] data = new byte[len];
            System.arraycopy(b, off, data, 0, len);
            flush(data);
        }
    }

    @Override
    public void write(byte[] b, int off, int pos, int len) throws IOException {
        // pos is a file offset, as in write(byte, int).
        flush();
        randomAccessFile.seek(pos);
        randomAccessFile.write(b, off, len);
        randomAccessFile.seek(randomAccessFile.length());
    }

}
