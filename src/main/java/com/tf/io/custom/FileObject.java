package com.tf.io.custom;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 폴더를 포함해서 1개의 파일객체를 나타내는 interface
 */
public interface FileObject {
	/**
	 * 존재하는 객체인가?(파일 or 디렉토리)
	 */
	public boolean exists();
	
	/**
	 * 읽기 가능한 객체인가?
	 */
	public boolean canRead();
	
	/**
	 * 쓰기 가능한 객체인가?
	 */
	public boolean canWrite();
	
	/**
	 * 해당 객체가 화일인가?
	 */
	public boolean isFile();
	
	/**
	 * 해당 객체가 디렉토리인가?
	 */
	public boolean isDirectory();
	
	/**
	 * 절대 객체인가?(disk root부터 쭉 가는 개념인듯)
	 */
	public boolean isAbsolute();
	
	/** 히든 파일인지 여부 */
	public boolean isHidden();
	
	/**
	 * 객체에 대한 절대 path를 반환
	 */
	public String getAbsolutePath();
	
	/**
	 * 어짜피 File 객체 따라서는 절대 경로를 반환하면 된다.
	 */
	public String getPath();
	
	/** parent file instance를 반환한다 */
	public File getParentFile();
	
	/**
	 * CustomFileObject returns null here when no parent was set.
	 */
	public FileObject getParentObject();
	
	public String getParent();
	/**
	 * 객체에 대한 이름을 반환
	 */
	public String getName();
	
	/**
	 * delete the object
	 */
	public boolean delete();
	
	/** 객체의 사이즈를 반환한다. */
	public long length();
	
	/** 객체의 마지막 modify된 날자를 반환한다 */
	public long lastModified();
	
	/**
	 * Throws MalformedURLException when the object's path cannot form a URL.
	 */
	public URL toURL() throws MalformedURLException;
	
	/**
	 * 객체가 directory일 경우, child들을 file[]로 반환
	 */
	public File[] listFiles();
	
	/**
	 * 객체가 directory일 경우, child들을 file[]로 반환 
	 * @param filter 조건
	 */
	public File[] listFiles(FileFilter filter); 
	
	/**
	 * 객체가 directory일 경우, child들을 file[]로 반환
	 * @param filter 조건
	 */
	public File[] listFiles(FilenameFilter filter);
	
	/**
	 * 객체가 directory일 경우, child들을 string[]로 반환
	 */
	public String[] list();
	
	/**
	 * 객체가 directory일 경우, child들을 string[]로 반환 
	 * @param filter 조건
	 */
    public String[] list(FilenameFilter filter);
	
	/**
	 * CustomFileObject's version does nothing, so it can be called on any such instance.
	 */
	public void close() throws IOException;

	public File getCanonicalFile() throws IOException;
	
	/**
	 * CustomFileObject returns its absolute path here, without resolving it further.
	 */
	public String getCanonicalPath() throws IOException;
	
	/**
	 * 만일 디렉토리라면 mkdirs로 중간에 폴더없는 부분에 폴더를 다 만들지 않는다.
	 */
	public boolean mkdir();
	
	public boolean mkdirs();
	
	/**
	 * Returns true only if a new file was created, as with File.createNewFile.
	 */
	public boolean createNewFile() throws IOException;
	
	public boolean renameTo(File f);
	
	/**
	 * The time is in milliseconds since the epoch, as with File.setLastModified.
	 */
	public boolean setLastModified(long time);
	
	public boolean setReadOnly();
	
	/**
	 * CustomFileObject returns itself, so there this never gives null.
	 */
	public File getAbsoluteFile();
	
	/**
	 * 객체에 대한 input stream을 반환한다.
	 * @throws IOException
	 */
	public InputStream getInputStream() throws IOException;
	
	/**
	 * 객체에 대한 output stream을 반환한다.
	 * @throws IOException
	 */
	public OutputStream getOutputStream() throws IOException;
	
    /** 경로 구분자를 반환한다. */
    public String getSeparator();
    
    /** 객체를 지정한 FileObject 위치로 이동한다. */
    public boolean moveTo(FileObject object);
}
