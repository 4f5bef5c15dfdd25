package com.seltatec.io;

import com.tf.base.Debug;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * {@link RoBinary} represents data storage is generally assumed to be readonly.
 */
public abstract class RoBinary {
	
    /**
     * Cached digest; null means it has not been computed or set yet.
     */
    private byte[] md5 = null; 

    /**
     * Number of evenly spaced bytes that equalsWeakly and hashCode sample.
     */
    private static final int EQ_CHECK_POINT_COUNT = 10;

    protected RoBinary() {
    }

    /**
     * 크기가 같으면 균등한 간격의 10개 지점만 비교한다.
     */
    public boolean equalsWeakly(RoBinary binary) {
    	if (binary == null) {
    		return false;
    	}
    	
    	final int size = getSize();
    	final int otherSize = binary.getSize();
    	if (size != otherSize) {
    		return false;
    	}
    	
    	for(int i = 0; i < EQ_CHECK_POINT_COUNT; ++i) {
    		// Example: size 25 samples indices 0, 2, 5, 7, 10, 12, 15, 17, 20 and 22.
    		int index = (i * size) / EQ_CHECK_POINT_COUNT;
    		if (get(index) != binary.get(index)) {
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    /**
     * A null session falls back to the shared fallback session, and the copy goes to a temp file
     * of that session.
     */
    public static RoBinary copyFrom(InputStream in, DocumentSession session, String fileName) {
        if(session == null) {
            session = DocumentSession.getFallbackSession();
        }
        return copyFrom(in, session.createTempFile(fileName), -1);
    }
    
    /**
     * @param actualSize negative to copy the whole stream, otherwise the number of bytes to copy
     */
    public static RoBinary copyFrom(InputStream in, File copiedFile, int actualSize) {
        File dir = copiedFile.getParentFile();
        // A failure here is only logged. The FileOutputStream below then fails, and that failure
        // is rethrown unchecked.
        if(!dir.exists() && !dir.mkdirs()) {
            Debug.println("Directory creation failed : "+dir);
            Thread.dumpStack();
        }
        
        try {
            FileOutputStream out = new FileOutputStream(copiedFile);
            if(actualSize < 0) {
                IoUtil.copy(in, out);
            } else {
                IoUtil.copyPartial(in, out, actualSize);
            }
            out.close();
            return createFileRoBinary(copiedFile);
        } catch(Exception e) {
        	throw new RuntimeException(e);
        }
    }
    
    public static RoBinary copyFrom(InputStream in, String cacheItemId, DocumentSession session) {
        if (cacheItemId == null) {
            throw new IllegalArgumentException("cacheId can not be null");
        }
        String filePath = (session.getStaticBaseDir() + cacheItemId);
        File file = new File(filePath);
        
        RoBinary bin = null;
        // Once an item is marked complete, later calls reuse the file and never read the stream.
        // The mark is set only after the copy succeeds.
        boolean cacheCompleted = session.isCacheComplete(cacheItemId);
        if(cacheCompleted) {
        	bin = createFileRoBinary(file);
        } else {
    		bin = copyFrom(in, file, -1);
	        if(cacheCompleted == false) {
	            session.setCacheComplete(cacheItemId);
	        }
        }
        
        return bin;
    }
    
    public static RoBinary copyPartialFrom(InputStream in, String fileId, int maxSize) {
        File copiedFile = getUniversalSessionFile(fileId);

        return copyFrom(in, copiedFile, maxSize);
    }
    
    private static RoBinary create(byte[] bytes, File dest, boolean forceWritable) {
        File dir = dest.getParentFile();
        if(!dir.exists() && !dir.mkdirs()) {
            Debug.println("Directory creation failed : "+dir);
            Thread.dumpStack();
        }
        
        try {
            // an existing file of the same length is reused unless writing is forced
            boolean fileNotOk = forceWritable || dest.length() != bytes.length;
            if(fileNotOk) {
                FileOutputStream out = new FileOutputStream(dest);
                ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
                IoUtil.copy(bin, out);
                out.close();
                bin.close();
            }
            
            return createFileRoBinary(dest);
        } catch(Exception e) {
            Debug.println("fail to create cache file for MappedRoBinary. fallbacked to byte[] version");
            return createByteArrayBinary(bytes);
        }
    }

    public static RoBinary create(byte[] bytes, String internalPath, boolean forceWritable) {
        return create(bytes, getUniversalSessionFile(internalPath), forceWritable);
    }
    
    public static ByteArrayRoBinary createByteArrayBinary(byte[] bytes) {
        return new ByteArrayRoBinary(bytes);
    }
    
    public static FileRoBinary createFileRoBinary(File file) {
        return new FileRoBinary(file);
    }
    // -----------------------------------------------------------------
    private static File getUniversalSessionFile(String fileName) {
        DocumentSession session = DocumentSession.getFallbackSession();
        File rootDir = new File(session.getSessionBaseDir());
        File file = new File(rootDir, fileName);
        
        return file;
    }
    
    /* -------------------------------------------
     * MD5 
     * -----------------------------------------*/
    /**
     * will compute MD5 checksum for this instance. It may take some time
     * because this method will read all bytes from this instance for computing
     * md5.
     */
    public byte[] constructMD5() {
        DigestInputStream digestIn = null;
        try {
            // Reads the whole content once, so the cost grows with the size.
            digestIn = new DigestInputStream(createInputStream(), MessageDigest.getInstance("MD5"));
            byte[] buf = new byte[1024];
            while (digestIn.read(buf, 0, buf.length) != -1);

            return digestIn.getMessageDigest().digest();
        } catch (IOException e) {
            throw new RuntimeException("SeltaTec Office needs MD5 implementation", e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("SeltaTec Office needs MD5 implementation", e);
        } finally {
            try { digestIn.close(); } catch (IOException e) {e.printStackTrace();}
        }
    }

    /**
     * get MD5 message digest.
     *
     * @param compute
     *           if true and no MD5 is set yet, this instance computes it first.
     *           If false, only the MD5 already set is returned, possibly null.
     */
    public byte[] getMd5(boolean compute) {
    	// Computed at most once per instance, unless setMd5 replaces the value.
    	if (compute && this.md5 == null) {
    		setMd5(constructMD5());
		}
        return this.md5;
    }

    /**
     * set the MD5 checksum of this instance.
     *
     * @param md5
     */
    public void setMd5(byte[] md5) {
        this.md5 = md5;
    }
    
    
    
    // ====================================================
    //
    // Unit methods
    //
    // ====================================================
    
    /**
     * write data to the outputstream
     * 
     * @param out the {@link OutputStream} to write data of this instance.
     */
    public abstract void writeTo(OutputStream out) throws IOException;
    
    /**
     * get specified byte for index.
     * 
     * @param index the index
     * @return the specified byte
     */
    public abstract byte get(int index);

    /**
     * get data as byte[]
     * <p>
     * Caution for this method!
     * use this method carefully. it may be performance issue for the big size data.
     * @return the data
     * @see #copyToBytes()
     */
    public abstract byte[] getBytes();
    
    /**
     * get buffer size of this instance
     * @return the instance buffer size.
     */
    public abstract int getSize();

    public abstract void dispose();
    
    
    // ====================================================
    //
    // Functional methods
    //
    // ====================================================

    /**
     * buffer can be copied in part. explicitly copy len bytes of buffer from srcOffset
     * 
     * @param srcOffset index of start(inclusive)
     * @param len number of bytes to copy
     * @return bytes of for [srcOffset, srcOffset + len)
     */
    public abstract byte[] copyToBytes(int srcOffset, int len);
    
    /**
     * a {@link InputStream} for this data.
     * 
     * @return a input stream
     */
    public abstract InputStream createInputStream();
    
    /**
     * explicitly copy buffer into byte[]
     * this method will return whole buffer data of this instance
     * @return byte[]
     */
    public byte[] copyToBytes() {
    	// Covers the whole range [0, size).
    	return copyToBytes(0, getSize());
    }

    /**
     * compares every byte of both instances.
     * 
     * @see #equalsWeakly
     * @see Object#equals(Object)
     */
    public boolean equals(Object o) {
        // Compares every byte. hashCode samples only ten bytes, which stays consistent because
        // equal contents give equal samples.
        if(o == null || !(o instanceof RoBinary))
            return false;
        RoBinary binary = (RoBinary) o;
        
        int size = getSize();
        if(size != binary.getSize()) {
        	return false;
        }
        
        for(int i = 0; i < size; ++i) {
        	if(get(i) != binary.get(i)) {
        		return false;
        	}
        }
        
        return true;
    }
    
    /**
     * this is weak implementation same as </br>
     * {@link Object#hashCode()}
     */
    public int hashCode() {
    	int size = getSize();
    	int hash = 0;
    	
    	for(int i = 0; i < EQ_CHECK_POINT_COUNT; ++i) {
    		// Uses the same indices as equalsWeakly, so weakly equal binaries hash equally.
    		// Example: size 100 weights the bytes at 0, 10, ..., 90 by 1 to 10, then multiplies
    		// the sum by 100.
    		int index = i * size / EQ_CHECK_POINT_COUNT;
    		hash += (get(index) * (i + 1));
    	}
    	
    	return hash * size;
    }
}
