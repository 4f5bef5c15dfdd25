/*
 * An IOException subtype built from a message string only, so callers can catch it separately by
 * type.
 */
package com.tf.io.custom;

import java.io.IOException;

public class CustomIOException extends IOException {

	/**
	 * Generated serial version UID
	 */
	private static final long serialVersionUID = -5661644791549542008L;

	public CustomIOException(String s) {
		super(s);
	}
}
