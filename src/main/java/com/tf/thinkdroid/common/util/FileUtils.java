package com.tf.thinkdroid.common.util;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.seltatec.io.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

/**
 * A file manipulating utility class
 */
public class FileUtils {
	public static final String CACHE_DIR_NAME = ".seltatec";
	private FileUtils() {}
	
	//------------------------------------------------------------------------------------------------------------
	// File IO
	//------------------------------------------------------------------------------------------------------------

	/**
	 * <p>A utility method for copying a file to the specified destination.</p>
	 * 
	 * <P>If the source file is a directory rather than a plain file,
	 * each entry directly in the source directory is copied into the destination directory.
	 *  
	 * @param srcFile
	 * @param destDir
	 * @throws IOException
	 */
	public static void copy(File srcFile, File destDir) throws IOException {
		// When srcFile is a plain file, destDir is used as the target file itself. mkdir creates
		// only the last level of destDir.
		if (srcFile.isDirectory()) {
			// Creates the destination directory if it doesn't exist
			if(!destDir.exists())
				destDir.mkdir();
			
			// Copies the files in the source directory to the destination directory,
			// using the copyFile method
			String[] files = srcFile.list();
			
			// list() returns null on an I/O error. Only direct entries are copied; a subdirectory
			// entry is passed to copyFile as a file.
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					copyFile(new File(srcFile, files[i]), new File(destDir, files[i]));
				}
			}
		} else {
			copyFile(srcFile, destDir);
		}
	} 

	public static void copyFile(File srcFile, File destFile) throws IOException {
		InputStream in = new FileInputStream(srcFile);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(destFile);
			// An existing destFile is overwritten.
			IoUtil.copy(in, out);
		} finally {
			IoUtil.close(out);
			in.close();
		}
	}
	
	/**
	 * Ensures the existence of the directory specified by the path.
	 * If the path doesn't exist, then operation is done as much as possible
	 * to create a hierarchy of directories for the path.
	 * 
	 * @return {@code true} if the directory existed or the operation succeeded
	 */
	public static boolean ensureDirectory(String path) {
		File dir = new File(path);
		
		if (!dir.exists()) {
			// The path is rebuilt from the root one segment at a time, so "a/b" creates "/a" then
			// "/a/b". Empty segments from "//" are skipped.
			StringTokenizer st = new StringTokenizer(path, "/");
			String filePath = "";
			
			while(st.hasMoreTokens()) {
				filePath += "/" + st.nextToken();
				dir = new File(filePath);
				
				if (!dir.exists()) {
					// The first failing level returns false, and levels already made are kept.
					if (!dir.mkdir()) return false;
				}
			}
		}
		
		return true;
	}
	
	public static String getAlternativeDirectoryPath(String origPath) {
		String pathToCreate = origPath;
		File directory = new File(pathToCreate);
		int i = 1;
		// If "/x" exists, "/x-1", "/x-2" and so on are tried in turn.
		while (directory.exists()) {
			pathToCreate = origPath+"-"+i;
			directory = new File(pathToCreate);
			i++;
		}
		
		directory.mkdir();
		return pathToCreate;
	}

	public static File getAlternativeFile(File dir, String name) {
		if (dir == null) {
			throw new NullPointerException();
		}

		// This returns null only if the missing directory cannot be created. The returned file is
		// free but is not created.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}

		if (!dir.isDirectory()) {
			throw new IllegalArgumentException("invalid directory: " + dir);
		}

		File file = new File(dir, name);
		if (file.exists()) {
			String baseName = name;
			String ext = "";
			// The name is split at its first dot, so "a.tar.gz" becomes "a-1.tar.gz". A name
			// starting with a dot, like ".rc", becomes ".rc-1".
			int firstDotPos = name.indexOf('.');
			if (firstDotPos > 0) {
				baseName = name.substring(0, firstDotPos);
				ext = name.substring(firstDotPos);
			}
			StringBuilder sb = new StringBuilder();
			sb.append(baseName).append('-');
			// The end of "base-" is kept, so each try rewrites only the counter and extension.
			int baseNameEndPos = sb.length();
			int uid = 1;
			do {
				sb.setLength(baseNameEndPos);
				sb.append(uid++).append(ext);
				file = new File(dir, sb.toString());
			} while (file.exists());
		}
		return file;
	}

	public static String getCacheBaseDirFor(ContentResolver resolver, Uri uri) {
		StringBuilder builder = new StringBuilder(getCacheRootDir());
		builder.append('/');
		builder.append(uri.getScheme()).append('/');

		// A Gmail URI gives root/content/gmail-ls/messages/account/messageId/partId/; any other
		// gives root/scheme/schemeSpecificPart/, with the slashes of that part kept.
		if (GmailAttachment.isGmailUri(uri)) {
			GmailAttachment info = GmailAttachment.create(resolver, uri);
			builder.append(uri.getHost()).append('/');
			builder.append(GmailAttachment.GMAIL_MESSAGES).append('/');
			builder.append(info.getAccount()).append('/');
			builder.append(info.getMessageId()).append('/');
			builder.append(info.getPartId()).append('/');
		} else {
			builder.append(uri.getSchemeSpecificPart()).append('/');
		}
		return builder.toString();
	}

	public static String getCacheRootDir() {
		// getExtDir always ends with '/', so this is that directory plus ".seltatec".
		return getExtDir() + CACHE_DIR_NAME;
	}

	private static String extStorageDir = null;

	public static String getExtDir() {
		// The path is looked up once and cached for the life of the process.
		if (extStorageDir == null) {
			extStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			extStorageDir = extStorageDir.endsWith("/") ? extStorageDir : extStorageDir + "/";
		}
		return extStorageDir;
	}

	//------------------------------------------------------------------------------------------------------------
	// File information
	//------------------------------------------------------------------------------------------------------------

	public static String getExtension(Uri uri) {
		// The whole URI string is used, so any query or fragment stays in the result.
		return (uri == null) ? null : getExtension(uri.toString());
	}

	public static String getExtension(File file) {
		return (file == null) ? null : getExtension(file.getName());
	}

	public static String getExtension(String urlOrPath) {
		String filename = getFileNameFromPath(urlOrPath);
		if (filename == null) {
			return null;
		}
		int lastDotIndex = filename.lastIndexOf('.');
		// "/a/b.txt" gives "txt"; "/a/.rc" and "/a/b" give "".
		return (lastDotIndex > 0) ? filename.substring(lastDotIndex + 1) : "";
	}

	public static String getFileNameFromPath(String path) {
		if (path == null) {
			return null;
		}
		int lastSeparatorIndex = path.lastIndexOf('/');
		// With no '/', the whole string is returned; with a trailing '/', it is "".
		return path.substring(lastSeparatorIndex + 1);
	}

	public static String getParentPath(String path) {
		if (path == null) {
			return null;
		}
		// this does not considers Web or URI only path, use this for local path
		int lastSeparatorIndex = path.lastIndexOf('/');
		// "/a" and "a" both give "".
		return (lastSeparatorIndex > 0) ? path.substring(0, lastSeparatorIndex) : "";
	}

	public static long getSize(ContentResolver cr, Uri resUri) {
		long size = 0;
		if (resUri == null || cr == null) {
			return size;
		}
		String scheme = resUri.getScheme();
		if (scheme != null) {
			// A missing file gives 0.
			if (scheme.equalsIgnoreCase("file")) {
				String path = resUri.getPath();
				File file = new File(path);

				if (file.exists()) {
					size = file.length();
				}
			} else if (scheme.equalsIgnoreCase("content")) {
				InputStream is = null;
				try {
					is = cr.openInputStream(resUri);
					if (is != null) {
						byte[] buffer = new byte[4096];
						long count = 0;
						int read = 0;
						// For content URIs, the size is found by reading the entire stream and
						// counting bytes; any exception gives 0. Other schemes give 0.
						while ((read = is.read(buffer)) >= 0) {
							count += read;
						}
						return count;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					IoUtil.close(is);
				}
			}
		}
		return size;
	}

	//------------------------------------------------------------------------------------------------------------
	// Conditional Queries
	//------------------------------------------------------------------------------------------------------------

	/** Detects whether the mounted SDCard is present in device. */
	static public boolean isSdPresent() {
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	public static boolean isStorageFull() {
		String path = getExtDir();
		StatFs statFs = new StatFs(path);
		// 10 or fewer available blocks counts as full
		return (statFs.getAvailableBlocks() <= 10);
	}

	//------------------------------------------------------------------------------------------------------------
	// File manipulation
	//------------------------------------------------------------------------------------------------------------

	/**
	 * <p>A utility method for moving a file to the specified destination.</p>
	 * 
	 * <P>If renaming fails, the source is copied to the destination and then removed.
	 *  
	 * @param source
	 * @param destination
	 * @throws IOException if an I/O error occurs
	 */
	public static void move(File source, File destination) throws IOException {
		// If rename fails, the source is copied and then removed. For a directory, copy treats
		// destination as a directory.
		if (!source.renameTo(destination)) {
			copy(source, destination);
			IoUtil.rmdirs(source);
		}
	}

	public static File replaceExtension(File origFile, String replacedExt) {
		if (origFile != null) {
			File parent = origFile.getParentFile();
			String newName = replaceExtensionOnFilename(origFile.getName(), replacedExt);
			origFile = (newName == null) ? null : new File(parent, newName);
		}
		return origFile;
	}

	public static String replaceExtension(String path, String replacedExt) {
		if (path == null) {
			return null;
		}
		// this does not considers Web or URI only path, use this for local path
		int lastSeparatorIndex = path.lastIndexOf('/');
		// Only the last path segment is changed, e.g. "/d/b.txt" with "pdf" gives "/d/b.pdf".
		return path.substring(0, lastSeparatorIndex + 1)
			+ replaceExtensionOnFilename(path.substring(lastSeparatorIndex + 1), replacedExt);
	}

	private static String replaceExtensionOnFilename(String origFilename, String replacedExt) {
		// The split is at the last dot, unlike getAlternativeFile: "a.tar.gz" with "zip" gives
		// "a.tar.zip". ".rc" keeps its name and gives ".rc.pdf". A null extension only strips the
		// old one.
		int dotIndex = origFilename.lastIndexOf('.');
		String newFilename = (dotIndex > 0) ? origFilename.substring(0, dotIndex) : origFilename;
		return (replacedExt != null) ? newFilename + '.' + replacedExt : newFilename;
	}

}
