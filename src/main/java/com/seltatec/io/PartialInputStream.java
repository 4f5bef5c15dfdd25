/*
 * Streams a window of length bytes starting at startOffset in a source binary, counting the
 * position from the window start in readCount. Reads and available are clipped to the window end.
 * Seeking backward, and reset when the source stream lacks mark support, reopen the source stream
 * and skip forward again.
 */
package com.seltatec.io;

import com.tf.io.ISeekable;

import java.io.IOException;
import java.io.InputStream;

/**
 * pointer 의 시작은 0 지점임.
 *
 */
public class PartialInputStream extends InputStream implements ISeekable {

    private RoBinary streamSrc;
    private InputStream stream;
    private int startOffset;
    private int readCount;
    /**
     * Whether the current source stream supports mark; checked again whenever the stream is
     * reopened.
     */
    private boolean streamMarkable;
    private int markPos = -1;

    private int length;

    public PartialInputStream(RoBinary src, int startOffset, int len) throws IOException {
        this.streamSrc = src;
        this.startOffset = startOffset;
        this.length = len;
        initStream();
    }

    private void initStream() throws IOException {
        InputStream is = streamSrc.createInputStream();
        // Skipping here puts the source stream at the window start, so readCount 0 matches
        // startOffset.
        is.skip(startOffset);
        readCount = 0;
        this.streamMarkable = is.markSupported();
        this.stream = is;
    }

    @Override
    public int available() throws IOException {
        int ret = 0;
        if (readCount >= length) {
            ret = 0;
        } else {
            ret = stream.available();
            // Example: length 50, readCount 45 and 20 bytes available from the source give 5.
            if (ret > length - readCount) {
                ret = length - readCount;
            }
        }
        return ret;
    }

    @Override
    public void close() throws IOException {
        this.stream.close();
    }

    @Override
    public long getPointer() throws IOException {
        return readCount;
    }

    @Override
    public synchronized void mark(int readlimit) {
        if (streamMarkable) {
            this.stream.mark(readlimit);
        }

        markPos = readCount;
    }

    @Override
    public boolean markSupported() {
        // Always true, because mark works either by delegating or by remembering readCount for a
        // later seek.
        return true;
    }

    @Override
    public int read() throws IOException {
        int ret = 0;
        if (readCount >= length) {
            ret = -1;
        } else {
            ret = stream.read();
            if (ret >= 0) ++readCount;
        }
        return ret;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int ret = 0;

        int leftToRead = length - readCount;

        if (leftToRead <= 0) {
            ret = -1;
        } else {
            // Example: startOffset 100, length 50, readCount 45 and len 10 read 5 bytes, readCount
            // reaches 50, and the next call returns -1.
            if (len > leftToRead)
                len = leftToRead;

            ret = this.stream.read(b, off, len);
            if (ret > 0) {
                readCount += ret;
            }
        }
        return ret;
    }

    @Override
    public synchronized void reset() throws IOException {
        if (streamMarkable) {
            this.stream.reset();
            // The source stream returns to its mark, so readCount is rewound to match it.
            readCount = markPos;
        } else {
            this.seek(markPos);
        }
    }

    @Override
    public void seek(long position) throws IOException {
        if (position < readCount) {
            // Streams only move forward, so going back means opening a fresh source stream at the
            // window start and skipping to position.
            this.stream.close();
            initStream();
            this.skip(position);
        } else {
            this.skip((int) (position - readCount));
        }

    }

    @Override
    public int size() {
        return length;
    }

    @Override
    public long skip(long n) throws IOException {
        long ret = 0;
        if (n != 0) {
            ret = this.stream.skip(n);
            readCount += ret;
        }
        return ret;
    }


}
