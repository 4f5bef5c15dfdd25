/*
 * Creates byte storage of the kind chosen at construction, placing the file-backed kinds in a new
 * temp file under the session's transient directory.
 */
package com.seltatec.io;

import java.io.File;
import java.io.IOException;

public class ByteStorageFactory {

    public static final byte MEMORY = 0;
    public static final byte FILE = 1;
    public static final byte FILEBUFFER = 2;

    /**
     * One of MEMORY, FILE or FILEBUFFER, fixed for every create() call.
     */
    private byte type;
    
    private DocumentSession session;
    
    public ByteStorageFactory(byte type, DocumentSession session) {
        this.type = type;
        this.session = session;
    }
    
    public IByteStorage create() throws IOException {
        IByteStorage byteStorage = null;
        if (type == FILE) {
            File file = session.createTempFile("bs");
            byteStorage = new FileByteStorage(file);
        } else if (type == FILEBUFFER) {
            File file = session.createTempFile("bs");
            byteStorage = new FileByteBufferStorage(file);
        } else {
            // Any type other than FILE or FILEBUFFER, including MEMORY, falls back to in-memory
            // storage.
            byteStorage =  new MemoryByteStorage(session);
        }
        return byteStorage;
    }
}
