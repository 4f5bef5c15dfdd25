/*
 * Presents several binaries as one concatenation: sizes add up, indexes are mapped into the right
 * part, and streams read the parts in order. Disposal passes through to every part.
 */
package com.seltatec.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A RoBinary made of a list of RoBinaries, which are read one after another as a single binary.
 */
public class CompoundRoBinary extends RoBinary {

    private RoBinary[] binaries = null;
    
    public CompoundRoBinary(RoBinary ... binaries) {
        if (binaries == null) throw new NullPointerException();
        this.binaries = binaries;
    }
    
    @Override
    public byte[] copyToBytes(int srcOffset, int len) {
        byte[] bytes = new byte[len];
        InputStream is = createInputStream();
        try {
            // Reads through the concatenated stream, so a range may cross part boundaries.
            if (srcOffset > 0) is.skip(srcOffset);
            is.read(bytes, 0, len);
            
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            IoUtil.close(is);
        }
        return bytes;
    }

    @Override
    public InputStream createInputStream() {
        return new RoBinariesInputStream(this.binaries);
    }

    @Override
    public void dispose() {
        for (RoBinary b: binaries) b.dispose();
    }
    

    @Override
    public byte get(int idx) {
        
        // Walks the parts, subtracting each size until idx falls inside one. Example: with sizes 3
        // and 4, idx 5 becomes 2 in the second part, while idx 7 runs past both and throws.
        for (RoBinary b: binaries) {
            int size = b.getSize();
            if (idx < size) return b.get(idx);
            idx -= size;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public byte[] getBytes() {
        // Delegates to the inherited no-argument copyToBytes.
        return copyToBytes();
    }
    

    @Override
    public int getSize() {
        int size = 0;
        for (RoBinary b: binaries) {
            int subSize = b.getSize();
            // Parts reporting zero or negative size add nothing.
            if (subSize > 0) size += subSize;
        }
        return size;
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

}
