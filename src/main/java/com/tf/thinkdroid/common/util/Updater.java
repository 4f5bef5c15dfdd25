/*
 * Checks a server for a newer version code of the running app; after the user agrees, it downloads
 * the new APK into private storage, verifies its signatures and posts a notification that opens
 * the installer. update() builds an instance and runs checkUpdate on a worker thread. All dialogs
 * and toasts are posted to a Handler created on the constructing thread. The OK button starts the
 * download Runnable on a second thread. The fields message, packageName, versionCode, notification
 * and remoteViews carry state between these steps, so checkForUpdates must run before downloadApk,
 * and downloadNotificationStarted before any progress update.
 */
package com.tf.thinkdroid.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class Updater implements DialogInterface.OnClickListener {
	private static final String BASE_URL = "http://updates.example:8080/updater";
	
	private static final String URL_CHECK = "/check";
	private static final String URL_DOWNLOAD = "/download";
	
	private static final String PARAM_PACKAGE = "packageid";
	
	/**
	 * A single notification id, so the start, progress and finish updates all replace one
	 * notification.
	 */
	private static final int NOTIFICAION_ID = 1;
	
	/**
	 * Thirty seconds, used as both the connect timeout and the read timeout.
	 */
	public static final int HTTP_TIMEOUT = 30 * 1000;
	
	// Resources
	private static final String RES_STR_APP_NAME = "app_name";
	private static final String RES_STR_OK = "ok";
	private static final String RES_STR_CANCEL = "cancel";
	private static final String RES_STR_CHECK = "updater_check";
	private static final String RES_STR_UPTODATE = "updater_uptodate";	
	private static final String RES_STR_CONFIRM_UPDATE = "updater_confirm_update";
	private static final String RES_STR_DOWNLOAD_STARTED = "updater_download_started";
	private static final String RES_STR_DOWNLOAD_COMPLETED = "updater_download_completed";
	private static final String RES_STR_FAILED = "updater_update_failed";
	private static final String RES_STR_ERR_NETWORK = "msg_connection_refused";
	
	/**
	 * File name inside the app's private files directory. downloadApk writes it,
	 * createInstallIntent points at it and clear deletes it.
	 */
	private static final String APK_NAME = "new.apk";
	
	private int versionCode;
	private String packageName;
	private File apk;
	
	/**
	 * Set by the download thread and read by downloadNotificationFinished to choose between the
	 * install Intent and an empty one.
	 */
	private boolean downloadSuccess;
	
	private Context context;
	
	private Handler handler;
	
	private ProgressDialog dlg;
	/**
	 * Written on worker threads and shown by showMessage or showToast on the handler thread. It
	 * stays null after a successful check, when the confirm dialog is shown instead.
	 */
	private String message = null;
	private Toast toast;
	
	private static final int BUFFER_SIZE = 1024 * 4;
	private final NotificationManager nm;
	private Notification notification;
	private RemoteViews remoteViews;
	private PendingIntent contentIntent;
	
	/**
	 * Set when the progress dialog stops, for example when the user dismisses it. checkUpdate then
	 * shows nothing further.
	 */
	private boolean isInterrupted;
	
	private Updater(final Context context) {
		this.context = context;
		// Bound to the Looper of the constructing thread. Because this constructor also builds a
		// ProgressDialog, it must run on a Looper thread, normally the UI thread.
		handler = new Handler();
		dlg = new ProgressDialog(context) {
			@Override
			protected void onStop() {
				super.onStop();
				isInterrupted = true;
			}
		};
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	private boolean checkForUpdates() throws SocketException, IOException {
		final String pkgName = context.getPackageName();
		final PackageManager pm = context.getPackageManager();
		
		try {
			final PackageInfo info = pm.getPackageInfo(pkgName, 0);
			// Records the installed version code; packageName is stored below. downloadApk reuses
			// both for its URL and user-agent.
			versionCode = info.versionCode;
		} catch (final NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		
		packageName = pkgName;
		
		final String versionUrl = BASE_URL + URL_CHECK + "?" + PARAM_PACKAGE + "=" + packageName;
		final URL url = new URL(versionUrl);
		final HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		// The user-agent carries the installed version code, for example "thinkdroid/R41".
		conn.setRequestProperty("user-agent", "thinkdroid/R" + versionCode);
		conn.setConnectTimeout(HTTP_TIMEOUT);
		conn.setReadTimeout(HTTP_TIMEOUT);
		final InputStream in = conn.getInputStream();
		if (in == null) {
			return false;
		}
		final StringBuffer version = new StringBuffer();
		final InputStreamReader isr = new InputStreamReader(in, "UTF-8");
		int ch = -1;
		while ((ch = isr.read()) != -1) {
			version.append((char)ch);
		}
		isr.close();
		// The whole UTF-8 body is trimmed and parsed as an integer. With installed code 41, a body
		// of "42\n" gives 42 > 41, so true. A body of "41", or one that is not a number, gives
		// false.
		final String serverVersion = version.toString().trim();
		if (serverVersion == null || serverVersion == "") {
			return false;
		}
		final int serverVersionCode;
		try {
			serverVersionCode = Integer.valueOf(serverVersion);
		} catch (final NumberFormatException e) {
			e.printStackTrace();
			return false;
		}
		
		return serverVersionCode > versionCode;
	}
	
	public static void clear(Context context) {
		// Removes any downloaded APK; deleteFile just returns false when there is none.
		context.deleteFile(APK_NAME);
	}

	private void confirmUpdate() {
		handler.post(confirmUpdate);
	}
	
	/**
	 * Runs on the handler thread and is skipped while the owning Activity is finishing, so no
	 * dialog is attached to a closing window. Updater itself is the listener, so both buttons land
	 * in onClick.
	 */
	private Runnable confirmUpdate = new Runnable() {
		public void run() {
			if (isParentActivityFinishing() == false) {
				final AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle(getString(RES_STR_APP_NAME))
					.setMessage(getString(RES_STR_CONFIRM_UPDATE))
					.setPositiveButton(getString(RES_STR_OK), Updater.this)
					.setNegativeButton(getString(RES_STR_CANCEL), Updater.this);
				alert.show();
			}
		}
	};
	
	/**
	 * Empty Intent used as the notification's content intent while no verified APK exists.
	 */
	private Intent createDummyIntent() {
		return new Intent();
	}
	
	/**
	 * Points ACTION_VIEW at the downloaded file with the MIME type the mapper gives for its
	 * extension, so the system can open it with the package installer. It also stores the file in
	 * apk.
	 */
	private Intent createInstallIntent() {
		apk = context.getFileStreamPath(APK_NAME);
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		final String ext = FileUtils.getExtension(apk.getName());
		final String mimeType = MimeTypeMapper.getMimeTypeFromExtension(ext);

		intent.setDataAndType(Uri.fromFile(apk), mimeType);
		return intent;
	}
	
	private RemoteViews createNotificationContentView() {
		// Layout and view ids are looked up by name. The views are kept in remoteViews so that
		// progress updates modify the same object.
		remoteViews = new RemoteViews(context.getPackageName(), getId("stat_updater_notification", "layout"));
		remoteViews.setImageViewResource(getId("stat_icon", "id"), android.R.drawable.stat_sys_download);
		remoteViews.setTextViewText(getId("stat_title", "id"), getString(RES_STR_APP_NAME));
		return remoteViews;
	}
	
	/**
	 * Streams the response into the private file in 4096-byte chunks, updating the notification
	 * for progress as it goes. After the stream ends, the file is kept only if isFromSamePublisher
	 * accepts it; otherwise it is deleted and false is returned.
	 */
	private boolean downloadApk() throws SocketException, IOException {
		final String downloadUrl = BASE_URL + URL_DOWNLOAD + "?" + PARAM_PACKAGE + "=" + packageName;
		final URL url = new URL(downloadUrl);
		final HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setRequestProperty("user-agent", "thinkdroid/R" + versionCode);
		conn.setConnectTimeout(HTTP_TIMEOUT);
		conn.setReadTimeout(HTTP_TIMEOUT);
		final InputStream in = conn.getInputStream();
		if (in == null) {
			return false;
		}
		
		final long total = conn.getContentLength();
		final FileOutputStream out = context.openFileOutput(APK_NAME, Context.MODE_WORLD_READABLE);
		
		int read = 0;
		int lastAcc = 0;
		long acc = 0;
		long last = 0;
		byte[] buffer = new byte[BUFFER_SIZE];
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
			acc += read;
			
			final long time = System.currentTimeMillis();
			
			// throttle notification updates by downloaded size and elapsed time
			if (acc - lastAcc > BUFFER_SIZE && time - last > 1500) {
				lastAcc = (int) acc;
				
				// update notification
				final int rate = (int) (((float)lastAcc / (float)total) * 100.0f);
				downloadNotificationUpdated(rate);
				
				last = time;
			}
		}
		in.close();
		out.close();
		
		if (!isFromSamePublisher(context.getFileStreamPath(APK_NAME))) {
			context.deleteFile(APK_NAME);
			return false;
		}
		return true;
	}
	
	/**
	 * Accepts the archive only if its package name equals the running app's and every signature of
	 * the installed package is among the certificates of every non-directory entry outside
	 * META-INF/. At least one such entry must exist, and any exception while reading returns
	 * false.
	 */
	private boolean isFromSamePublisher(final File file) {
		final PackageManager pm = context.getPackageManager();
		final PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), 0);
		if (archive == null || !packageName.equals(archive.packageName)) {
			return false;
		}
		final Signature[] installed;
		try {
			installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
		} catch (final NameNotFoundException e) {
			return false;
		}
		if (installed == null || installed.length == 0) {
			return false;
		}
		JarFile jar = null;
		try {
			// Opening with verify set to true makes JarFile check each entry's signature as it is
			// read. That is why each entry is read to its end before getCertificates is called.
			jar = new JarFile(file, true);
			final byte[] buffer = new byte[BUFFER_SIZE];
			boolean hasSignedEntry = false;
			final Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				final JarEntry entry = entries.nextElement();
				if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
					continue;
				}
				final InputStream is = jar.getInputStream(entry);
				try {
					while (is.read(buffer) != -1) {
						// read fully so that the entry's certificates are verified
					}
				} finally {
					is.close();
				}
				final Certificate[] certs = entry.getCertificates();
				// An entry with no certificates, or one missing any installed signature, rejects
				// the whole archive.
				if (certs == null || !containsAll(certs, installed)) {
					return false;
				}
				hasSignedEntry = true;
			}
			return hasSignedEntry;
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (jar != null) {
				try {
					jar.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Compares encoded bytes exactly. Returns true only if every signature has an identical
	 * certificate; an empty signatures array gives true, which the caller rules out beforehand.
	 */
	private static boolean containsAll(final Certificate[] certs, final Signature[] signatures) throws CertificateEncodingException {
		for (final Signature sig : signatures) {
			boolean found = false;
			for (final Certificate cert : certs) {
				if (Arrays.equals(sig.toByteArray(), cert.getEncoded())) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}
	
	private void downloadNotificationFinished() {
		PendingIntent contentIntent;
		
		// Tapping the finished notification opens the installer only after a verified download;
		// otherwise it carries an empty Intent.
		if (downloadSuccess) {
			contentIntent = PendingIntent.getActivity(context, 0, createInstallIntent(), 0);
		} else {
			contentIntent = PendingIntent.getActivity(context, 0, createDummyIntent(), 0);
		}
		
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.setLatestEventInfo(context, getString(RES_STR_APP_NAME), message, contentIntent);
		nm.notify(NOTIFICAION_ID, notification);
	}

	/**
	 * Must run before downloadNotificationUpdated, which reuses the notification, remoteViews and
	 * contentIntent set here.
	 */
	private void downloadNotificationStarted() {
		notification = new Notification(android.R.drawable.stat_sys_download, null, System.currentTimeMillis());
		notification.contentView = createNotificationContentView();
		
		contentIntent = PendingIntent.getActivity(context, 0, createDummyIntent(), 0);
		notification.contentIntent = contentIntent;
		nm.notify(NOTIFICAION_ID, notification);
	}

	private void downloadNotificationUpdated(int rate) {
		// The text and the progress bar both use the same 0 to 100 scale.
		remoteViews.setTextViewText(getId("stat_rate", "id"), rate + "%");
		remoteViews.setProgressBar(getId("stat_progressbar", "id"), 100, rate, false);
		
		notification.contentView = remoteViews;
		notification.contentIntent = contentIntent;
		nm.notify(NOTIFICAION_ID, notification);
	}

	private int getId(String name, String defType) {
		return ResourceUtils.getId(context, name, defType);
	}
	
	private String getString(final String name) {
		return ResourceUtils.getString(context, name);
	}
	
	private boolean isParentActivityFinishing() {
		// A context that is not an Activity is never treated as finishing.
		if (context instanceof Activity) {
			return ((Activity) context).isFinishing();
		}
		return false;
	}
	
	public static void update(final Context context){
		// Entry point. It must be called on a thread with a Looper, because the constructor
		// creates a Handler and a ProgressDialog.
		new Updater(context).startUpdate();
	}
	
	public void onClick(final DialogInterface dialog, final int which) {
		// BUTTON1 is the positive (OK) button and BUTTON2 the negative one. OK runs the download
		// off the UI thread; Cancel only hides the progress dialog.
		if (which == DialogInterface.BUTTON1) {
			new Thread(download).start();
		} else if (which == DialogInterface.BUTTON2) {
			handler.post(hideProgress);
		}
	}
	
	public void startUpdate() {
		new Thread(checkUpdate).start();
	}
	
	/**
	 * Runs on a worker thread. Socket, unknown-host and timeout errors map to the connection
	 * message, and any other IOException maps to the failure message. The three specific catches
	 * must precede IOException because they are its subclasses.
	 */
	private Runnable checkUpdate = new Runnable() {
		public void run() {
			handler.post(showProgress);
			
			try {
				final boolean updatable = checkForUpdates();
				if (updatable) {
					// A check the user cancelled in the meantime does not pop up the confirm
					// dialog.
					if (isInterrupted) {
						return;
					}
					confirmUpdate();
				} else {
					message = getString(RES_STR_UPTODATE);
				}
			} catch (SocketException e) {
				e.printStackTrace();
				message = getString(RES_STR_ERR_NETWORK);
			} catch (UnknownHostException e) {
				e.printStackTrace();
				message = getString(RES_STR_ERR_NETWORK);
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				message = getString(RES_STR_ERR_NETWORK);
			} catch (IOException e) {
				e.printStackTrace();
				message = getString(RES_STR_FAILED);
			}
			
			// Nothing more to show when it was cancelled by user.
			if (isInterrupted) {
				return;
			}
			
			// message is still null when the confirm dialog was posted, so in that case only the
			// progress dialog is hidden.
			if (message != null) {
				handler.post(showMessage);
			}
			handler.post(hideProgress);
		}
	};
	
	/**
	 * Runs on its own thread after OK. Every outcome sets message and downloadSuccess before the
	 * final toast and notification, which read them.
	 */
	private Runnable download = new Runnable() {
		public void run() {
			try {
				message = getString(RES_STR_DOWNLOAD_STARTED);
				handler.post(showToast);
				
				downloadNotificationStarted();
				boolean success = downloadApk();
				if (success) {
					message = getString(RES_STR_DOWNLOAD_COMPLETED);
					downloadSuccess = true;
				} else {
					message = getString(RES_STR_FAILED);
					downloadSuccess = false;
				}
			} catch (SocketException e) {
				e.printStackTrace();
				message = getString(RES_STR_ERR_NETWORK);
				downloadSuccess = false;
			} catch (UnknownHostException e) {
				e.printStackTrace();
				message = getString(RES_STR_ERR_NETWORK);
				downloadSuccess = false;
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				message = getString(RES_STR_ERR_NETWORK);
				downloadSuccess = false;
			} catch (IOException e) {
				e.printStackTrace();
				message = getString(RES_STR_FAILED);
				downloadSuccess = false;
			}
			
			handler.post(showToast);
			downloadNotificationFinished();
		}
	};

	private Runnable showProgress = new Runnable() {
		public void run() {
			dlg.setMessage(getString(RES_STR_CHECK));
			dlg.show();
		}
	};

	private Runnable hideProgress = new Runnable() {
		public void run() {
			if (dlg.isShowing()) {
				dlg.cancel();
			}
		}
	};

	private Runnable showMessage = new Runnable() {
		public void run() {
			// The progress dialog is cancelled first, so the result alert replaces it. No alert is
			// shown when the Activity is finishing.
			if (dlg.isShowing()) {
				dlg.cancel();
			}
			
			if (isParentActivityFinishing() == false){
					new AlertDialog.Builder(context)
						.setTitle(getString(RES_STR_APP_NAME))
						.setMessage(message)
						.setPositiveButton(getString(RES_STR_OK), null)
						.show();
			}
		}
	};

	private Runnable showToast = new Runnable() {
		public void run() {
			// One Toast is reused, so a new message replaces the old text instead of queueing. It
			// is built on the application context rather than the Activity.
			if (toast == null) {
				toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
			} else {
				toast.setText(message);
			}
			toast.show();
		}	
	};
}
