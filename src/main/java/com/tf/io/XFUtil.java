package com.tf.io;

import com.seltatec.io.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class XFUtil {

	/**
	 * Renames src to dest; where rename fails (another file system, an existing dest), copies src
	 * over dest and deletes src. Returns whether src was deleted.
	 */
	public static boolean smartRenameTo(File src, File dest) throws IOException {
		if (src.renameTo(dest)) {
			return true;
		}
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				IoUtil.copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return src.delete();
	}
}
