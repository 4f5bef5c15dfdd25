/*
 * Serves a read-only binary straight from a caller-supplied byte array, so reads, streams and
 * writeTo all use that same array.
 */
package com.seltatec.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayRoBinary extends RoBinary {

    private byte[] src = null;

    public ByteArrayRoBinary(byte[] src) {
        this.src = src;
    }

    public byte[] copyToBytes(int srcOffset, int len) {
        byte[] copy = new byte[len];
        System.arraycopy(src, srcOffset, copy, 0, len);
        return copy;
    }

    @Override
    public InputStream createInputStream() {
        return new SeekableByteArrayInputStream(src);
    }

    @Override
    public void dispose() {
        // After this, every accessor that touches src throws NullPointerException.
        this.src = null;
    }

    @Override
    public byte get(int idx) {
        return src[idx];
    }

    @Override
    public byte[] getBytes() {
        // Returns the backing array itself rather than a copy, so edits to the result show through
        // this binary.
        return getInternalBytes();
    }

    public byte[] getInternalBytes() {
        return src;
    }
    
    @Override
    public int getSize() {
        return src.length;
    }

    @Override
    public void writeTo(OutputStream destOut) throws IOException {
        destOut.write(src);
    }

}
