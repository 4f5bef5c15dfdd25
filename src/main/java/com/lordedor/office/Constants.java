package com.lordedor.office;

/**
 * Since DEBUG is a static final constant, branches on it are settled at compile time.
 */
public class Constants {

	/* change 'true' if you are running debug mode */
	public static final boolean DEBUG = false;
}
