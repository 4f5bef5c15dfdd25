/*
 * Wraps a local java.io.File held in peer so it can act as a FileObject, with nearly every File
 * method forwarding to peer rather than to the inherited File state. canWrite and lock both open
 * the file in append mode and try an OS file lock through its FileChannel. lock keeps that lock in
 * thisLock with the stream left open, and unlock or release frees it by releasing the lock and
 * closing the channel. moveTo renames on disk and then repoints peer at the target.
 */
package com.tf.io.custom.provider.local;

import com.tf.base.Debug;
import com.tf.io.LockSupport;
import com.tf.io.custom.FileObject;
import com.tf.io.custom.FileSystem;
import com.tf.io.custom.IUnlockable;
import com.tf.io.custom.LocalPeerFileObject;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class LocalFileObject extends File implements FileObject, LockSupport, IUnlockable, LocalPeerFileObject {
	private static final long serialVersionUID = 6396299671052789020L;

	/**
	 * Constant false; no code here reads it.
	 */
	private static final boolean useMMIO = false;
	/**
	 * Set by lock and kept until unlock or release; unlock leaves it non-null after a normal
	 * release, and release clears it afterwards.
	 */
	private FileLock thisLock = null;

	/** 프로비져가 실제 작업을 하는 인스턴스 */
	private File peer;
	/**
	 * @param parent null이면, 액세스 가능한 최상위 
	 */
	public LocalFileObject(FileObject parent, String subPath) {
		// The superclass path is built from the parent's absolute path before the parent's type is
		// checked, so even a parent that is then rejected has its getAbsolutePath called.
		super(getAbsPath(parent, subPath));
		// With no parent, subPath is used as given, so peer may be relative.
		if(parent==null){
			// 최상위 루트
			peer = new File(subPath);
		}else if(parent instanceof LocalFileObject){
			// Resolves against the parent's peer, not its superclass path, so the two paths can
			// differ.
			peer = new File(((LocalFileObject)parent).peer, subPath);
		}else{
			// Only a LocalFileObject parent can supply a peer to resolve against.
			throw new IllegalArgumentException("invalid parent");
		}
	}
	
	/**
	 * peer를 직접 지정
	 * @param peer
	 */
	public LocalFileObject(File peer){
		super(peer.getAbsolutePath());
		this.peer = peer;
	}

	/**
	 * 
	 * @param path
	 * 				local file path
	 */
	public LocalFileObject(String path) {
		this(new File(path));//typical file object
	}

	private static String
	composit(String name)
	{
		// Returns name unchanged, null included.
		return (name==null)? null : name;
	}

	private static String getAbsPath(FileObject lfo, String name)
	{
		if (null !=lfo) {
			// Example: parent C:\docs and name a.txt give C:\docs\a.txt, while parent C:\ gives
			// C:\a.txt with no doubled separator; with a null parent the name is returned as is.
			if (lfo.getAbsolutePath().endsWith("\\")) {
			    name = lfo.getAbsolutePath()+name;
			}else{
			    name = lfo.getAbsolutePath()+"\\"+name;
			}
		}

		return name;
	}

	private boolean isShellFolder()
	{
		// Always false, so equals always falls through to comparing peers.
		return false;
	}

	public boolean canRead()
	{
		return peer.canRead();
	}

	public boolean canWrite()
	{
	    boolean isCanWrite = false;
   	    isCanWrite = peer.canWrite();
	    if(FileSystem.verbose) System.out.println("[LocalFileObject] canWrite " + isCanWrite);
	    if(isCanWrite){
	        
	        // check for file locking.
	        if(peer.isDirectory()) return true;
	        
	        FileChannel channel = null;
	        FileOutputStream output = null;
	        FileLock lock = null;
	        try{
	            // Append mode opens the file without truncating its contents.
	            output = new FileOutputStream(peer, true);
	            channel = output.getChannel();
	            // Null means another process holds an overlapping lock, so the file counts as not
	            // writable.
	            lock = channel.tryLock();
	            if(lock != null){
	                if(FileSystem.verbose) System.out.println("[LocalFileObject] canWrite - tryLock : true ");
	                return true;
	            }else{
	                if(FileSystem.verbose) System.out.println("[LocalFileObject] canWrite - isLocked ");
	            }
	        }catch(Throwable e){
	            if(FileSystem.verbose)
	                e.printStackTrace();
	        }finally{
	            // If the stream never opened, the channel and lock were never obtained either, so
	            // there is nothing to close.
	            if (null != output) {
	                if (null != lock) {
	                    try {
	                        lock.release();
	                    } catch (Exception e) {
	                        if(FileSystem.verbose)
	                            e.printStackTrace();
	                    }
	                }
	                try {
	                    channel.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	                try {
	                    output.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	    }
	    return false;
	}

	public void close() throws IOException
	{
	}

	public boolean createNewFile() throws IOException
	{
	
		return peer.createNewFile();
	}

	public boolean delete()
	{
		return peer.delete();		
	}

	public boolean equals(Object other)
	{
		return (other instanceof LocalFileObject)
				? (isShellFolder() && ((LocalFileObject)other).isShellFolder())
				? getShellFolderName().equals(((LocalFileObject)other).getShellFolderName())
						: peer.equals(((LocalFileObject)other).peer)
						: false;
	}

	public int hashCode()
	{
		// Hashes peer, which equals compares.
		return peer.hashCode();
	}

	public boolean exists()
	{
		return peer.exists();
	}

	public File getAbsoluteFile()
	{
		return peer.getAbsoluteFile();
	}

	public String getAbsolutePath()
	{
		return composit(peer.getAbsolutePath());
	}

	public File getCanonicalFile() throws IOException
	{
		return peer.getCanonicalFile();		
	}

	public String getCanonicalPath() throws IOException
	{
		return composit(peer.getCanonicalPath());
	}

	public InputStream getInputStream() throws IOException
	{
			return new FileInputStream(peer);
	}

	public String getLocalFilePath()
	{
		return peer.getAbsolutePath();
	}

	public String getLockToken()
	{
		return null;
	}

	public String getName()
	{
		return composit(peer.getName());
	}

	public OutputStream getOutputStream() throws IOException
	{
		return new FileOutputStream(peer);
	}

	public String getParent()
	{
		return composit(peer.getParent());
	}

	public File getParentFile()
	{
		return peer.getParentFile();
	}

	public FileObject getParentObject()
	{
		// Null for a root or a relative path that has no parent.
		return (peer.getParentFile() == null) ? null : new LocalFileObject(peer.getParentFile());
	}

	public String getPath()
	{
		return composit(peer.getPath());
	}

	public String getSeparator()
	{
		return File.separator;
	}

	public String getShellFolderName(){
		return getName();
	}

	public String getUser()
	{
		return null;
	}

	public boolean isAbsolute()
	{
		return peer.isAbsolute();
	}

	public boolean isDirectory()
	{
		return peer.isDirectory();
	}

	public boolean isFile()
	{
		return peer.isFile();
	}

	public boolean isHidden()
	{

		return peer.isHidden();
	}

	public long lastModified()
	{
		return peer.lastModified();
	}

	public long length()
	{
			return peer.length();
	}

	public String[] list()
	{
		String[] list = peer.list();
		if (list==null) return null;

		for (int i=0; i<list.length; i++) {
			list[i] = composit(list[i]);
		}
		return list;
	}

	public String[] list(FilenameFilter filt)
	{
		return peer.list(filt);		
	}

	public File[] listFiles()
	{
		return peer.listFiles();
	}

	public File[] listFiles(FileFilter filt)
	{
		return peer.listFiles(filt);
	}

	public File[] listFiles(FilenameFilter filt)
	{
		return peer.listFiles(filt);
	}

	public boolean lock()throws IOException{
		if(!peer.canWrite())
		{
			if (Debug.isDebug()) {
				Debug.println("[LocalFileObject].lock() readonly file="+peer.getName());
			}
			return false;
		}	
		
		try {
			// the stream stays open while locked; unlock() closes its channel
			FileOutputStream fout = new FileOutputStream(peer, true);
			
			FileChannel channel = fout.getChannel();
			// Exclusive lock over bytes 0 to the current length; a zero-length file gives a
			// zero-length range.
			thisLock = channel.tryLock(0, peer.length(), false);
			// Without a lock the stream is not needed; on success it stays open so the channel
			// behind thisLock remains valid.
			if (thisLock == null) {
				fout.close();
			}
			if (Debug.isDebug()) {
				Debug.println("[LocalFileObject].lock() file="+peer.getName());
			}
			return (thisLock !=null);
		} catch (FileNotFoundException e) {
			if (Debug.isDebug()) {
				e.printStackTrace();
			}
			thisLock = null;
			return false;
		}
	}

	public boolean mkdir()
	{
		return peer.mkdir();		
	}

	public boolean mkdirs()
	{
		return peer.mkdirs();
	}

	public boolean moveTo(FileObject lfo)
	{
		if (lfo instanceof LocalFileObject) {
			// Only a LocalFileObject target is accepted, and its peer is the rename destination.
			File newFile = ((LocalFileObject)lfo).peer;
			if(peer.renameTo(newFile))
			{
				// Only peer is repointed; the path held by the File superclass stays the one given
				// at construction.
				peer = newFile;
				return true;
			}
		}
		return false;
	}

	public void release() throws IOException
	{
		// unlock keeps thisLock on a normal release, so it is cleared here to make a later unlock
		// return false.
		unlock();
		thisLock = null;
	}

	public boolean relock() {
		try {
			// An IOException from lock is printed and reported as false.
			return lock();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean renameTo(File lfo)
	{
		return peer.renameTo(lfo);
	}

	public boolean setLastModified(long time)
	{
		return peer.setLastModified(time);
	}

	public void setPass(String pass)
	{
	}

	public boolean setReadOnly()
	{
		return peer.setReadOnly();
	}

	public void setUser(String user)
	{
	}

	public URL toURL() throws MalformedURLException
	{
		return peer.toURL();
	}

	public boolean unlock()throws IOException{
		if (thisLock != null) {
			try {				
				// ClosedChannelException means the channel was already closed, so the lock is
				// dropped and counted as released.
				thisLock.release();
			} catch (ClosedChannelException e) {
				// already close
				thisLock = null;
				return true;
			}		
			// Closing the channel also frees the file stream that lock left open.
			thisLock.channel().close();
		} else {
			// False means no lock was held.
			return false;
		}
		return true;
	}

}
