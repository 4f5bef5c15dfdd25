/*
 * Unpacks a zip archive, given as a file or content URI, into a new directory while showing
 * progress, then returns the destination path to the caller. onCreate starts an ExtractZip worker
 * thread that reads through an IZipSource. FileZipSource opens a file path with ZipFile, and
 * ContentZipSource streams the data from the content resolver. The worker passes over the source
 * twice, first to count entries and then to write them, and makes every UI change through helpers
 * that post to runOnUiThread. onStop interrupts the worker, which checks the flag once per entry,
 * and the run ends in finishExtract, which closes the activity.
 */
package com.tf.thinkdroid.manager.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tf.thinkdroid.common.util.FileUtils;
import com.tf.thinkdroid.manager.Constants;
import com.seltatec.io.IoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import kr.co.lordedor.hancomviewer.filemanager.R;

public class ExtractActivity extends Activity {

	public static final String	EXTRA_DEST_DIR = "extracted_to_dir";

	private TextView 		extractItemText	= null;
	private ProgressBar	progressBar = null;
	private ExtractZip		extractor = null;
	private Intent orgIntent = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extract);

		TextView extractText = (TextView) findViewById(R.id.extract_title);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		extractItemText = (TextView) findViewById(R.id.extract_item);
		
		// stretch the window to full width
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(params);

		orgIntent = getIntent();
		if( orgIntent == null ) {
			finish();
		} else {
			String scheme = orgIntent.getScheme();
			Uri uri = orgIntent.getData();
			// Without both a scheme and a data URI there is nothing to extract, so the activity
			// closes without setting a result.
			if (scheme == null || uri == null) {
				finish();
			} else {
			
				// only file uris show the file name
				if (scheme.equalsIgnoreCase("file")) {
					String name = uri.getLastPathSegment();
					extractText.setText(String.format(getString(R.string.msg_extracting_with_filename), name));
				} else {
					extractText.setText(R.string.msg_extracting);
				}
				// The bar stays indeterminate until the worker has counted the entries and calls
				// startExtract.
				progressBar.setIndeterminate(true);
				extractor = new ExtractZip(uri);
				extractor.start();
			}
		}
	}

	@Override
	protected void onStop() {
		// Leaving the screen makes the worker stop at its next per-entry check rather than in the
		// middle of a file.
		if (extractor != null && extractor.isAlive()) {
			extractor.interrupt();
		}
		super.onStop();
	}

	private void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(ExtractActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void startExtract(final int max) {
		runOnUiThread(new Runnable() {
			public void run() {
				progressBar.setIndeterminate(false);
				progressBar.setMax(max);
			}
		});
	}

	private void progressExtract(final int progress, final String extractItem) {
		runOnUiThread(new Runnable() {
			public void run() {
				progressBar.setProgress(progress);
				extractItemText.setText(extractItem);
			}
		});
	}

	/**
	 * Runs on the UI thread. It reports success or failure in a toast, then finishes with a copy
	 * of the launching intent that carries the destination path.
	 */
	private void finishExtract(final boolean success, final String destDir) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (!success) {
					showToast(getString(R.string.msg_extract_failed));
				} else {
					String msg = String.format(getString(R.string.msg_extract_completed), destDir);
					showToast(msg);
				}
				
				Intent intent = new Intent(orgIntent);
				intent.putExtra(ExtractActivity.EXTRA_DEST_DIR, destDir);
				ExtractActivity.this.setResult(RESULT_OK, intent);
				ExtractActivity.this.finish();
			}
		});
	}

	/**
	 * Zip 압축을 푼다
	 */
	class ExtractZip extends Thread {
		private Uri uri = null;
		private IZipSource zipSource;

		public ExtractZip(Uri uri) {
			this.uri = uri;
		}

		// entries must not resolve to a location outside the destination directory
		private boolean isInsideDestination(File file, String destDir) throws IOException {
			// The separator is appended so that a sibling directory sharing the same prefix does
			// not match. With destination /sdcard/doc, the path /sdcard/docs/a gives false. An
			// entry named ../x resolves to /sdcard/x and also gives false.
			String destPath = new File(destDir).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(destPath);
		}

		@Override
		public void run() {
			boolean success = true;
			String destDirPath = null;
			try {

				if (uri.getScheme().equalsIgnoreCase("file")) {
					zipSource = new FileZipSource(uri);

					// set the default directory using the file name
					String filePath = uri.getPath();
					// Strips the extension to name the destination; for example, /sdcard/doc.zip
					// gives /sdcard/doc before FileUtils.getAlternativeDirectoryPath is applied.
					String subPath = filePath.substring(0, filePath.lastIndexOf("."));
					destDirPath = FileUtils.getAlternativeDirectoryPath(subPath);

				} else if (uri.getScheme().equalsIgnoreCase("content")) {
					zipSource = new ContentZipSource(uri);

					// set the default directory using the timestamp
					long time = System.currentTimeMillis();
					// Content URIs give no file name, so the destination is a fixed base directory
					// plus an eight-digit year-month-day stamp.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
					String path = sdf.format(new Date(time));
					destDirPath = Constants.DIRPATH_EXTRACT_ZIP + path;
					destDirPath = FileUtils.getAlternativeDirectoryPath(destDirPath);
				}

				// compute entry count
				int maxCount = 0;
				// The first pass only counts entries, so the progress bar gets a real maximum. The
				// source is closed and opened again afterwards because a stream source cannot
				// rewind.
				zipSource.open();
				for (;; maxCount++) {
					ZipEntry zipEntry = zipSource.getNextEntry();
					if (zipEntry == null) {
						break;
					}

					if (isInterrupted()) {
						success = false;
						zipSource.close();
						finishExtract(success, destDirPath);
						return;
					}
				}
				zipSource.close();

				startExtract(maxCount);

				// read items and extract
				zipSource.open();
				int progress = 0;
				String dirPath = destDirPath;
				for (;;) {
					String itemPath;
					boolean directory;

					ZipEntry zipEntry = zipSource.getNextEntry();
					if (zipEntry == null) {
						break;
					}
					
					// An interrupt during the second pass stops writing; entries already written
					// stay on disk.
					if (isInterrupted()) {
						success = false;
						break;
					}

					itemPath = zipEntry.getName();
					// Progress counts every entry seen, skipped ones included, so it ends equal to
					// the maximum from the first pass.
					progress++;
					progressExtract(progress, itemPath);

					directory = zipEntry.isDirectory();
					if (directory) {
						itemPath = dirPath + "/" + itemPath;

						File file = new File(itemPath);
						// Entries whose resolved path falls outside the destination are skipped
						// and nothing is written for them.
						if (!isInsideDestination(file, dirPath)) {
							continue;
						}
						file.mkdirs();

					} else {
						itemPath = dirPath + "/" + itemPath;

						File file = new File(itemPath);
						if (!isInsideDestination(file, dirPath)) {
							continue;
						}
						File parentFile = file.getParentFile();

						if (!parentFile.exists()) {
							// mkdir creates only one level, so when further ancestors are missing,
							// FileUtils.ensureDirectory is asked to create the whole path.
							boolean result = parentFile.mkdir();
							if (result == false) {
								// fall back to creating the whole directory path
								FileUtils.ensureDirectory(parentFile.getPath());
							}
						}

						// Opening the output stream replaces any existing file of the same name.
						FileOutputStream fos = new FileOutputStream(file);
						InputStream is = null;
						try {
							is = zipSource.getInputStream(zipEntry);

							IoUtil.copy(is, fos);
						} finally {
							fos.close();
						}
						// For a file source this closes the entry's own stream. For a content
						// source it only ends the current entry, so the shared stream stays usable
						// for the next one.
						zipSource.closeInputStream(is);
					}
				}
				zipSource.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception marks the run as unsuccessful; finishExtract still runs below.
				success = false;
				// The source may be unopened or closed already; closing it then fails harmlessly.
				try {
					zipSource.close();
				} catch (Exception closeFailure) {
				}
			}

			finishExtract(success, destDirPath);
		}
	}

	/**
	 * zip 파일로 부터 압축을 푸는 zip 소스 객체
	 */
	class FileZipSource implements IZipSource {
		/**
		 * Each call to open builds a fresh ZipFile and entry enumeration, which is what lets the
		 * worker read the archive twice.
		 */
		private ZipFile zipFile;
		private String filePath;
		private Enumeration<? extends ZipEntry> entries = null;

		public FileZipSource(Uri uri) throws Exception {
			this.filePath = uri.getPath();
		}

		public void open() throws Exception {
			this.zipFile = new ZipFile(filePath);
			this.entries = zipFile.entries();
		}

		public ZipEntry getNextEntry() {
			ZipEntry zipEntry = null;
			// Returns null once the enumeration is exhausted, which ends the worker's loops.
			if (entries.hasMoreElements())
				zipEntry = entries.nextElement();

			return zipEntry;
		}

		public InputStream getInputStream(ZipEntry zipEntry) throws Exception {
			return zipFile.getInputStream(zipEntry);
		}

		public void closeInputStream(InputStream is) throws Exception {
			is.close();
		}

		public void close() throws Exception {
			zipFile.close();
		}
	}

	/**
	 * zip 형태로 전달된 데이타를 압축을 푸는 zip 소스 객체
	 */
	class ContentZipSource implements IZipSource {

		/**
		 * One stream serves both entry listing and entry data. getInputStream returns it
		 * positioned at the current entry, so that entry must be read before getNextEntry is
		 * called again.
		 */
		private ZipInputStream zis;
		private Uri uri;

		public ContentZipSource(Uri uri) throws Exception {
			this.uri = uri;
		}

		public void open() throws Exception {
			ContentResolver resolver = getContentResolver();
			// Each open requests a new stream from the resolver, which starts reading from the
			// first entry again.
			InputStream zipInput = resolver.openInputStream(this.uri);
			this.zis = new ZipInputStream(zipInput);
		}

		public ZipEntry getNextEntry() throws Exception {
			return zis.getNextEntry();
		}

		public InputStream getInputStream(ZipEntry zipEntry) {
			return zis;
		}

		public void closeInputStream(InputStream is) throws Exception {
			this.zis.closeEntry();
		}

		public void close() throws Exception {
			this.zis.close();
		}

	}

	/**
	 * The worker relies on this call order: open, then getNextEntry until it returns null, with
	 * getInputStream and closeInputStream for each entry, then close. A new open may follow close
	 * to start over.
	 */
	interface IZipSource {
		public void open() throws Exception;

		public ZipEntry getNextEntry() throws Exception;

		public InputStream getInputStream(ZipEntry zipEntry) throws Exception;

		public void closeInputStream(InputStream is) throws Exception;

		public void close() throws Exception;
	}
}
