/*
 * Groups file extensions by document kind and answers membership questions with a case-insensitive
 * linear scan, so "DOCX" matches "docx". isSupportedExtension covers only the write, calc and show
 * groups. The additional and DRM lists are checked only through their own methods.
 */
package com.tf.thinkdroid.common.util;

public class ProductUtils {
	public final static String[] writeExtensions 		= {"txt", "xml", "rtf", "doc", "docx", "dot", "dotx"};
	public final static String[] calcExtensions 			= {"xls", "xlsx", "csv", "xlt", "xltx"};
	public final static String[] showExtensions 			= {"ppt", "pptx", "pps", "ppsx", "pot", "potx"};
	public final static String[] additionalExtendsions 	= {"pdf", "zip"};
	public final static String[] drmExtensions 			= {"dcf","dm","odf", "o4a", "o4v", "jad", "jar" };
	
	/**
	 * Returns false for a null compareTo, since equalsIgnoreCase(null) is false, and false for an
	 * empty array. The scan stops at the first match.
	 */
	private static boolean contains(final String[] extensions, final String compareTo) {
		boolean isContains = false;
		for (int i = 0; i < extensions.length; i++) {
			if (extensions[i].equalsIgnoreCase(compareTo) == true) {
				isContains = true;
				break;
			}
		}
		return isContains;
	}
	
	public static boolean isAdditionalSupportedExtension(final String ext) {
		return contains(additionalExtendsions, ext);
	}

	public static boolean isCalcExtension(final String ext) {
		return contains(calcExtensions, ext);
	}	

	public static boolean isDrmExtension(final String ext) {
		return contains(drmExtensions, ext);
	}	
	
	public static boolean isShowExtension(final String ext){
		return contains(showExtensions, ext);
	}
	
	public static boolean isSupportedExtension(final String ext) {
		return isWriteExtension(ext)|| isCalcExtension(ext)|| isShowExtension(ext);
	}

	public static boolean isWriteExtension(final String ext) {
		return contains(writeExtensions, ext);
	}	
}
