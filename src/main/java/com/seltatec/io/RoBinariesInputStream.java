/*
 * Reads a sequence of RoBinary sources one after another as one continuous stream. It keeps one
 * open stream (cursor) for the current binary, that binary's index, and the bytes consumed from
 * it. When the cursor runs dry, moveCursorToNext closes it and opens the next binary's stream, and
 * every read and skip advances this shared state.
 */
package com.seltatec.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class RoBinariesInputStream extends InputStream{
    
    private RoBinary[] binaries;
    private InputStream cursor;
    private int cursorIndex;
    private long cursorOffset;
    
    /**
     * A null array is rejected, and an empty one gets an empty stream so the first read returns
     * -1.
     */
    public RoBinariesInputStream(RoBinary... binaries) {
        if(binaries == null) {
            throw new NullPointerException();
        }
        
        this.binaries = binaries;
        if(binaries.length > 0) {
            this.cursor = binaries[0].createInputStream();
        } else {
            this.cursor = new ByteArrayInputStream(new byte[0]);
        }
    }
    
    /**
     * Raises the index even past the last binary and returns false there, leaving the last stream
     * open for close().
     */
    private boolean moveCursorToNext() throws IOException{
        boolean isMoved = true;
        
        this.cursorIndex++;
        if(this.cursorIndex >= this.binaries.length) {
            isMoved = false;       
        } else {
            this.cursor.close();
            this.cursor = this.binaries[this.cursorIndex].createInputStream();
            this.cursorOffset = 0;
        }
        
        return isMoved;
    }
    
    public int available() throws IOException {
        return this.cursor.available();
    }
    
    public void close() throws IOException {
        this.cursor.close();
    }
    
    public int read() throws IOException {
        int value;
        // Loops because a binary may be empty: each -1 moves on to the next source until a byte
        // arrives or none remain.
        do{
            value = this.cursor.read(); 
            if(value >= 0) {
                this.cursorOffset++;
                break;
            }
            
            if(this.moveCursorToNext() == false) {
                break;
            }
        } while(true);
        
        return value;
    }
    

    public int read(byte[] b, int off, int len) throws IOException {
        int positiveSize = this.cursor.read(b, off, len);
        if(positiveSize <= 0) {
            positiveSize = 0;
        } else {
            this.cursorOffset += positiveSize;
        }
        
        // Fills across later binaries until len bytes are read, for example 4 bytes from one and 6
        // from the next for len 10; returns -1 only when nothing was read.
        while(positiveSize < len) {
            if(this.moveCursorToNext() == false) {
                return (positiveSize)<=0? -1 : positiveSize;
            }
            
            int size = this.cursor.read(b, off+positiveSize, len-positiveSize);
            if(size > 0) {
                positiveSize += size;
                this.cursorOffset += size;
            }
        }
        
        return positiveSize;             
    }

    @Override
    public long skip(long n) throws IOException {
        this.cursor.skip(n);
        this.cursorOffset += n;
        
        // A skip that reaches or passes this binary's end carries the overshoot on: with size 10,
        // offset 8 and skip 5, gap is -3, so 3 bytes are skipped in the next binary.
        long binarySize = this.binaries[this.cursorIndex].getSize();
        long gap = binarySize - this.cursorOffset;
        if(gap <= 0) {
            if(this.moveCursorToNext()) {
                this.skip(-gap);
            }
        }
        
        return n;
    }
}
