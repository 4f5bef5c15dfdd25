package com.tf.io.custom;

import java.io.IOException;

/**
 * A file object whose lock can be undone.
 */
public interface IUnlockable {
	/**
	 * Releases the held lock; false when none was held.
	 */
	public boolean unlock() throws IOException;
}
