package com.tf.thinkdroid.manager.action.local;

import com.tf.thinkdroid.common.util.FileUtils;
import com.tf.thinkdroid.manager.action.CopyController;
import com.tf.thinkdroid.manager.local.LocalFile;

import java.io.File;
import java.io.IOException;

/**
 * Copies a local file or folder, with its contents, into the destination folder. A copy into the
 * folder that holds it gets a free name ("a-1.pdf"); any other copy replaces what has its name.
 */
public class LocalCopyController extends CopyController {

	@Override
	public void run() {
		fireCopyStarted(item);
		File src = new File(item.file.getPath());
		File target = new File(destDir.getPath(), src.getName());
		if (target.getAbsoluteFile().equals(src.getAbsoluteFile())) {
			target = FileUtils.getAlternativeFile(target.getParentFile(), src.getName());
		}
		LocalFile dest = new LocalFile(target.getPath());
		try {
			copyAll(src, dest, this);
		} catch (IOException e) {
			fireCopyFailed(item, 0);
			return;
		}
		fireCopyFinished(item, dest, new LocalFile(destDir.getPath()));
	}

	static void copyAll(File src, File dest, LocalCopyController events) throws IOException {
		if (events != null) {
			events.fireCopyItem(events.item, src, dest);
		}
		if (src.isDirectory()) {
			if (!dest.isDirectory() && !dest.mkdir()) {
				throw new IOException("cannot create " + dest);
			}
			String[] names = src.list();
			if (names == null) {
				throw new IOException("cannot list " + src);
			}
			for (String name : names) {
				copyAll(new File(src, name), new File(dest, name), events);
			}
		} else {
			FileUtils.copyFile(src, dest);
		}
	}
}
