/*
 * Exposes length bytes of a source binary starting at offset and translates window indexes to
 * source indexes. Streams come from PartialInputStream over the source, and disposal disposes the
 * source itself.
 */
package com.seltatec.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PartialRoBinary extends RoBinary {

    private RoBinary source = null;

    private int offset;

    private int length;

    public byte[] copyToBytes(int offset_, int len) {
        int currentOffset = offset + offset_;

        byte[] copy = null;
        int sourceTotalLen = source.getSize();

        // offset_ is relative to the window. When the request reaches or passes the source end,
        // only the bytes that are left are read and the rest stays zero. Example: source size 100,
        // offset 90 and copyToBytes(5, 10) start at 95, read 5 bytes and return 10 with the last 5
        // zero.
        if (currentOffset + len < sourceTotalLen) {
            copy = source.copyToBytes(currentOffset, len); 
        } else { //Last chunk
            int lastChunkLen = sourceTotalLen - currentOffset;
            byte[] lastChunk = source.copyToBytes(currentOffset, lastChunkLen);
            copy = new byte[len];
            System.arraycopy(lastChunk, 0, copy, 0, lastChunkLen);
        }
        return copy;
    }

    @Override
    public InputStream createInputStream() {
        try {
            return new PartialInputStream(this.source, offset, length);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void dispose() {
        source.dispose();
    }

    public byte get(int idx) {
        // Indexes are checked against the window, not the source.
        if (idx >= 0 && idx < length)
            return source.get(offset + idx);
        else
            throw new IndexOutOfBoundsException("invalid index: " + idx);
    }

    @Override
    public byte[] getBytes() {
        // Copies the window directly from the source without going through a stream.
        return source.copyToBytes(offset, length);
    }
    
    @Override
    public int getSize() {
        return length;
    }

    @Override
    public void writeTo(OutputStream destOut) throws IOException {
        InputStream is = createInputStream();
        try {
            IoUtil.copy(is, destOut);
        } finally {
            IoUtil.close(is);
        }
    }

    public PartialRoBinary(RoBinary srcBinary, int offset, int length) {
        this.source = srcBinary;
        this.offset = offset;
        this.length = length;
    }



}
