package com.tf.io.custom;

import com.tf.io.custom.cachehandler.CustomFileCacheHandler;

import java.io.File;
import java.io.IOException;

/**
 * The defaults describe an existing, readable, writable, empty plain file. Subclasses override
 * what their file system can actually report.
 */
public abstract class CustomFileObject extends File implements FileObject {
	public static final String DIR_SEPARATOR ="/";
	protected FileObject parent;
	
	public CustomFileObject(String pathname) {
		super(pathname);
	}
	
	public CustomFileObject(FileObject parent, String pathname) {
		super(pathname);
		this.parent = parent;
	}
	
	public boolean canRead() {
		return true;
	}

	public boolean canWrite() {
		return true;
	}

	public void close() throws IOException {

	}

	public int compareTo(File o) {
		// A null argument returns -1, so this object sorts before it.
		if(o==null) {
			return -1;
		} else {
			return this.getAbsolutePath().compareTo(o.getAbsolutePath());
		}
	}

	public boolean exists() {
		// 기본적으로 Exist하다고 가정한다. 실제 있는지 확인하려면 각 Impl마다 구현해야 됨
		return true; 
	}

	public File getAbsoluteFile() {
		// Null 리턴되는 것 방지를 위해서 자기자신을 리턴
		return this;
	}

	/**
	 * 각 File 모듈에 맞게 캐쉬 핸들러를 구현하여 반환합니다.
	 */
	public CustomFileCacheHandler getCacheHandler(){
		return null;
	}
	
	public File getCanonicalFile() throws IOException {
		// Null 리턴되는 것 방지를 위해서 자기자신을 리턴
		return this;
	}

	public String getCanonicalPath() throws IOException {
		return this.getAbsolutePath();
	}

	/**
	 * 각 File 모듈에 맞는 새폴더 스트링을 반환합니다.
	 */
	public String getNewFolderString(){
		return null;
	}
	
	public String getParent() {
		if(this.parent ==null) {
			String thisPath = this.getAbsolutePath();
			// With no parent, the absolute path must contain "/". Without one, lastIndexOf gives
			// -1 and substring throws.
			return thisPath.substring(0, thisPath.lastIndexOf(CustomFileObject.DIR_SEPARATOR));
		} else {
			return this.parent.getAbsolutePath();
		}
	}

	public File getParentFile() {
		// Null when no parent was set, even though getParent still derives a string from the path.
		// A parent that is not a File fails this cast.
		return (File) this.parent;
	}
	
	/** {@inheritDoc}  parent에 대한 FileObject를 리턴한다.  */
	public FileObject getParentObject() {
		return this.parent;
	}

	public String getPath() {
		return this.getAbsolutePath();
	}

	public String getSeparator() {
		return CustomFileObject.DIR_SEPARATOR;
	}

	public boolean isAbsolute() {
		return true;
	}

	public boolean isDirectory() {
		return false;
	}

	public boolean isFile() {
		return true;
	}

	public boolean isHidden() {
		return false;
	}
	
	/** 디렉토리인 경우에만 탐색 가능하다. */
	public boolean isTraversable() {
		return this.isDirectory();
	}
	
	public long length() {
		return 0;
	}

	/** {@inheritDoc}  */
	public boolean moveTo(FileObject destFile) {
		return false;
	}
	
	public boolean renameTo(File dest) {
		return false;
	}

	void setParentFileObject(FileObject parent) {
		this.parent = parent;
	}
}
