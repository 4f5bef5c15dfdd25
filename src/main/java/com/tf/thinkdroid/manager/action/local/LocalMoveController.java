/*
 * Moves a local file or folder into the destination folder. It tries a rename first, and otherwise
 * copies the whole tree and then removes the source; any failure fires move-failed with code 0.
 */
package com.tf.thinkdroid.manager.action.local;

import com.seltatec.io.IoUtil;
import com.tf.thinkdroid.manager.action.MoveController;
import com.tf.thinkdroid.manager.local.LocalFile;

import java.io.File;
import java.io.IOException;

/**
 * Moves a local file or folder, with its contents, into the destination folder; a folder never
 * into itself.
 */
public class LocalMoveController extends MoveController {

	@Override
	public void run() {
		fireMoveStarted(item);
		File src = new File(item.file.getPath());
		LocalFile dest = new LocalFile(destDir.getPath() + File.separator + src.getName());
		try {
			// Example: moving /sd/a into /sd/a/b gives dest /sd/a/b/a, which starts with /sd/a/
			// and is refused. The added separator keeps /sd/ab from matching.
			if (dest.getPath().startsWith(src.getPath() + File.separator)) {
				throw new IOException("cannot move " + src + " into itself");
			}
			if (!src.renameTo(dest)) {
				// Passing null as the controller means the copy fires no per-item events.
				LocalCopyController.copyAll(src, dest, null);
				if (!IoUtil.rmdirs(src)) {
					throw new IOException("cannot delete " + src);
				}
			}
		} catch (Exception e) {
			fireMoveFaild(item, 0);
			return;
		}
		fireMoveFinished(item, dest, new LocalFile(destDir.getPath()));
	}
}
