/*
 * Byte sink contract: appending writes, positional writes that overwrite at a given offset, a size
 * query, a read-only binary view, and destory to release everything.
 */
package com.seltatec.io;

import java.io.IOException;

public interface IByteStorage {

    void destory() throws IOException;
    
    RoBinary getBinary() throws IOException; 
    
    long size() throws IOException;

    void write(byte b, int pos) throws IOException;

    void write(int b) throws IOException;

    void write(byte[] b) throws IOException;
    
    void write(byte[] b, int len) throws IOException;

    void write(byte[] b, int off, int len) throws IOException;

    void write(byte[] b, int off, int pos, int len) throws IOException;
}
