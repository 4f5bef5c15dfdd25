/*
 * Builds Intents for the app's own screens (about, error, color picker, save-as, text-to-speech
 * and others) and for system actions such as camera capture, image picking and sending a file.
 * Each option goes into a named extra. The rest of the methods read back from an incoming Intent
 * or Uri: the path or display name behind a file or content Uri, and a RoBinary over its bytes.
 * Every method is static, and the class holds no state beyond one fixed query projection.
 */
package com.tf.thinkdroid.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.seltatec.io.DocumentSession;
import com.seltatec.io.RoBinary;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public class IntentUtils {
	
	public static final String EXTRA_MANAGER_LOCAL_REFRESH = "file_list_refresh";
	
	/**
	 * Projection for the attachment query in getFilePath. It asks only for the display name, which
	 * is then read as column 0.
	 */
	private static final String[] ATTACHMENT_META_COLUMNS = new String[] {
		OpenableColumns.DISPLAY_NAME
		};
	
	public static Intent createForAboutScreen(String title, String description) {
		return createForAboutScreen(title, description, null);
	}
	public static Intent createForAboutScreen(String title, String description, String copyright) {
		Intent intent = new Intent("com.tf.intent.action.VIEW_ABOUT");
		intent.putExtra("product", title);
		intent.putExtra("version", description);
		intent.putExtra("copyright", copyright);
		return intent;
	}

	public static Intent createForActivationScreen() {
		return new Intent("com.tf.intent.action.ACTIVATE");
	}
	
	public static Intent createForCamera(final File filepath) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filepath));
		return intent;
	}
	
	public static Intent createForErrorDialog(String title, String body, Throwable t) {
		Intent intent = new Intent("com.tf.intent.action.ERROR");
		intent.putExtra("title", title);
		intent.putExtra("message", body);
		// The stack trace is printed into a string and sent as "errorLog". When t is null, that
		// extra is left out.
		if (t != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			intent.putExtra("errorLog", sw.toString());
		}
		return intent;
	}
	
	public static Intent createForInsertShape() {
		return createForInsertShape(0, 0);
	}
	
	public static Intent createForInsertShape(int width, int height) {
		Intent intent = new Intent("com.tf.intent.action.INSERT_SHAPE");
		intent.putExtra("canvas.width", width);
		intent.putExtra("canvas.height", height);
		return intent;
	}
	
	public static Intent createForLicenseVerification() {
		return new Intent("com.tf.intent.action.VERIFY_LICENSE");
	}
	
	public static Intent createForMailSender(Uri uri, String subject) {
		// mail sender
		String mime = MimeTypeMapper.getMimeTypeFromExtension(FileUtils.getExtension(uri));
		
		Intent mailSender = new Intent(Intent.ACTION_SEND);
		mailSender.setType(mime == null ? "*/*" : mime);
		mailSender.putExtra(Intent.EXTRA_SUBJECT, subject);
		mailSender.putExtra(Intent.EXTRA_STREAM, uri);
		return mailSender;
	}
	
	/**
	 * Create an intent to create color picker
	 */
	public static Intent createForPickColor(String title) {
		
		// The four createForPickColor overloads share this action and the rule that "title" is set
		// only when non-null. They differ only in which of the "transparency", "none" and
		// "automatic" flags they add.
		Intent intent = new Intent("com.tf.intent.action.PICK_COLOR");
		if (title != null) {
			intent.putExtra("title", title);
		}
		return intent;
	}
	
	/**
	 * Create an intent to create color picker
	 */
	public static Intent createForPickColor(String title, boolean transparency) {
		
		Intent intent = new Intent("com.tf.intent.action.PICK_COLOR");
		if (title != null) {
			intent.putExtra("title", title);
		}
		intent.putExtra("transparency", transparency);
		return intent;
	}

	/**
	 * Create an intent to create color picker
	 */
	public static Intent createForPickColor(String title, boolean haveNoneItem, boolean transparency) {
		
		Intent intent = new Intent("com.tf.intent.action.PICK_COLOR");
		if (title != null) {
			intent.putExtra("title", title);
		}
		intent.putExtra("none", haveNoneItem);
		intent.putExtra("transparency", transparency);
		return intent;
	}
	
	/**
	 * Create an intent to create color picker
	 */
	public static Intent createForPickColor(String title, boolean haveNoneItem, boolean transparency, boolean haveAutomaticItem) {
		
		Intent intent = new Intent("com.tf.intent.action.PICK_COLOR");
		if (title != null) {
			intent.putExtra("title", title);
		}
		intent.putExtra("none", haveNoneItem);
		intent.putExtra("transparency", transparency);
		intent.putExtra("automatic", haveAutomaticItem);
		return intent;
	}
	
	public static Intent createForPickImage() {
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("image/*");
		return i;
	}
	
	public static Intent createForPropertiesViewer(Uri uri, String full_path) {
		Intent intent = new Intent("com.tf.intent.action.VIEW_PROPERTIES");
		intent.putExtra("filename", full_path);
		intent.setData(uri);
		return intent;
	}
	
	public static Intent createForPurchase() {
		return new Intent("com.tf.intent.action.PURCHASE");
	}
	
	public static Intent createForSaveAs(final String filename, final String ext) {
		Intent intent = new Intent("com.tf.intent.action.SAVE_AS");
		if (filename != null && filename.length() > 0) {
			// The path is split at its last separator, so "/sdcard/doc/a.docx" gives init_dir
			// "/sdcard/doc" and init_name "a.docx". A name with no separator, or one whose only
			// separator is at index 0 such as "/a.docx", goes whole into init_name. A null or
			// empty filename adds neither extra.
			final int index = filename.lastIndexOf(File.separatorChar);
			if (index > 0) {
				intent.putExtra("init_dir", filename.substring(0, index));
				intent.putExtra("init_name", filename.substring(index + 1));
			} else {
				intent.putExtra("init_name", filename);
			}
		}
		intent.putExtra("extension", ext);
		intent.putExtra("dir_tag", "local");
		return intent;
	}
	
	public static Intent createForSpeech(String text) {
		return createForSpeech(null, text);
	}
	
	public static Intent createForSpeech(Locale lc, String text) {
		Intent i = new Intent("com.tf.intent.action.START_TTS");
		// Country and language are sent only when a locale is given. createForSpeech(text) passes
		// null, so it sets only "text".
		if(lc != null) {
			i.putExtra("country", lc.getCountry());
			i.putExtra("language", lc.getLanguage());
		}
		i.putExtra("text", text);
		return i;
	}
	
	public static Intent createForTextViewer(String title, String msg) {
		Intent intent = new Intent("com.tf.intent.action.VIEW_TEXT");
		intent.putExtra("title", title);
		intent.putExtra("text", msg);
		return intent;
	}

	/**
	 * Obtain the apk version name.
	 */
	public static String getAppVersionName(final Context context) {
		try {
			// Reads the versionName of the app's own package. Any failure is rethrown unchecked,
			// so callers never receive null because of an exception.
			final PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pInfo.versionName;
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static String getFileName(ContentResolver contentResolver, Intent intent) {
		String name = getFilePath(contentResolver, intent);
		if (name != null) {
			// Keeps only what follows the last separator, so "/sdcard/a.doc" becomes "a.doc". A
			// name with no separator, such as an attachment display name, is returned unchanged,
			// and null stays null.
			if (name.lastIndexOf(File.separator) >= 0) {
				name = name.substring(name.lastIndexOf(File.separator)+File.separator.length());
				
			}
		}
		
		return name;
	}

	public static String getFilePath(ContentResolver contentResolver, Intent intent) {
		String path = null;
		Uri uri = intent.getData();
		// The intent must carry a data Uri that has a scheme; otherwise a NullPointerException is
		// thrown here or at the equals call below.
		String scheme = uri.getScheme();
		
		if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
			// A content Uri that arrives with the read-permission grant flag is treated as a mail
			// attachment, and its display name is queried. Any other content Uri yields its last
			// path segment. Schemes other than content and file yield null.
			final boolean isMail = (intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0;
			
			if (isMail) {
				Cursor cursor = null;
				try {
					// query the display name of the attachment
					cursor = contentResolver.query(uri, ATTACHMENT_META_COLUMNS, null, null, null);
					// An empty result leaves path null. A failing query returns null, and the
					// finally block still closes the cursor.
					if (cursor != null && cursor.moveToFirst()) {
						path = cursor.getString(0);
					}
				} catch (Exception e) {
					return null;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			} else {
				path = uri.getLastPathSegment();
			}
			
		} else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
			path = uri.getPath();
		}
		
		return path;
	}
	
	public static RoBinary getRoBinary(ContentResolver contentResolver, Uri uri, DocumentSession session) {
		final String scheme = uri.getScheme();

		RoBinary rb = null;

		// A file Uri is wrapped directly from the file on disk. Any other scheme is opened through
		// the ContentResolver and handed to RoBinary.copyFrom with the session. The stream is
		// closed even if the copy throws, and an IOException is rethrown unchecked.
		if (scheme.equals(ContentResolver.SCHEME_FILE)) {
			final String path = uri.getPath();
			rb = RoBinary.createFileRoBinary(new File(path));
		} else {
			try {
				InputStream is = contentResolver.openInputStream(uri);
				try {
					rb = RoBinary.copyFrom(is, session, null);
				} finally {
					is.close();
				}
			} catch (IOException e) {
				// Can't read.
				throw new RuntimeException(e);
			}
		}
		return rb;
	}
	
	/**
	 * Returns the plain path for file Uris and the whole Uri string for every other scheme, so the
	 * result is either a filesystem path or a full Uri text. A missing data Uri gives null.
	 */
	public static final String getXFilePath(Intent pickedIntent) {
		Uri uri = pickedIntent.getData();
		if (uri == null) {
			return null;
		}
		
		if (uri.getScheme().equals("file") == true) {
			return uri.getPath();
			
		} else { // content
			return uri.toString();
		}
	}
	
	public static  boolean isLocalFileUri(Uri uri) {
		// A Uri with no scheme counts as local, like a bare path. A null Uri does not.
		return uri != null && (uri.getScheme() == null || uri.getScheme().equals("file") == true);
	}
}
