/*
 * Keeps written bytes in a growable in-memory array; appends go straight to it, while positional
 * writes rebuild the whole content.
 */
package com.seltatec.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MemoryByteStorage implements IByteStorage {
    private ByteArrayOutputStream byteArrayOutputStream;
    
    private DocumentSession session;
    
    MemoryByteStorage(DocumentSession session) {
        this.byteArrayOutputStream = new ByteArrayOutputStream();
        this.session = session;
    }
    
    @Override
    public void destory() throws IOException {
        byteArrayOutputStream.close();
        this.byteArrayOutputStream = null;
    }

    @Override
    public RoBinary getBinary() throws IOException {
        // toByteArray copies the content, so the binary is a snapshot unaffected by later writes.
        return new ByteArrayRoBinary(byteArrayOutputStream.toByteArray());
    }

    @Override
    public long size() throws IOException {
        return byteArrayOutputStream.size();
    }

    @Override
    public void write(byte b, int pos) throws IOException {
        byte[] srcData = byteArrayOutputStream.toByteArray();
        // pos must lie below size(); this path only overwrites and never grows the data, and
        // otherwise an index exception is thrown.
        srcData[pos] = b;
        // The whole content is copied, patched and rewritten, so each positional write costs time
        // in proportion to the current size.
        byteArrayOutputStream.reset();
        byteArrayOutputStream.write(srcData);
    }

    @Override
    public void write(int b) throws IOException {
        byteArrayOutputStream.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, b.length);
    }
    
    @Override
    public void write(byte[] b, int len) throws IOException {
        byteArrayOutputStream.write(b, 0, len);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        byteArrayOutputStream.write(b, off, len);
    }

    @Override
    public void write(byte[] b, int off, int pos, int len) throws IOException {
        byte[] srcData = byteArrayOutputStream.toByteArray();
        // Example: with size 10, pos 8 and len 2 patch the last two bytes, while pos 8 with len 3
        // throws IndexOutOfBoundsException.
        System.arraycopy(b, off, srcData, pos, len);
        byteArrayOutputStream.reset();
        byteArrayOutputStream.write(srcData);
    }

}
