/*
 * IOException subtype that only forwards its message; adds no fields or behavior.
 */
package com.tf.io.custom;

import java.io.IOException;

public class OutputInterruptedException extends IOException {
	
	private static final long serialVersionUID = 0L;
	
	public OutputInterruptedException(String str) {
		super(str);
	}

}
