/*
 * Reads a ByteBuffer as an InputStream from index 0 up to its limit, keeping its own cursor in
 * currIndex instead of relying on the buffer's position.
 */
package com.seltatec.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferInputStream extends InputStream {
    private ByteBuffer buf = null;
    
    private int currIndex = 0;
    
    public ByteBufferInputStream(ByteBuffer buf) {
        this.buf = buf;
    }
    
    @Override
    public int read() throws IOException {
        int ret = 0;
        
        if(currIndex >= buf.limit())
        {
            ret = -1;
        }
        else {
            // The absolute get leaves the buffer's position untouched, and & 0xFF maps each byte
            // to 0..255, so only the end of data yields -1.
            ret = buf.get(currIndex++) & 0xFF;
        }
        
        return ret;
    }
    
    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        int ret = 0;
        
        int leftToRead = buf.limit() - currIndex;
        
        if (leftToRead <= 0) {
            ret = -1;
        } else {
            ((Buffer) buf).position(currIndex);
            // The buffer position was set to currIndex just above, so the relative bulk get starts
            // there. Example: limit 10, currIndex 7 and len 5 read 3 bytes, and the next call
            // returns -1.
            ret = Math.min(len, leftToRead);
            buf.get(b, off, ret);
            currIndex += ret;
        }
        
        return ret;
    }
    
}
