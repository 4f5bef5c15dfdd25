package com.tf.io;

import java.io.IOException;

/**
 * A file that can be locked against other writers while it is open.
 */
public interface LockSupport {
	/**
	 * Takes the lock; false when the file is read-only or locked by another.
	 */
	public boolean lock() throws IOException;

	/**
	 * Takes the lock again, reporting a failure as false.
	 */
	public boolean relock();

	/**
	 * Gives the lock up for good.
	 */
	public void release() throws IOException;

	/**
	 * The token of the held lock, or null where the file system has none.
	 */
	public String getLockToken();
}
