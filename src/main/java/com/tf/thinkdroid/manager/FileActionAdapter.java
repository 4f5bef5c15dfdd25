package com.tf.thinkdroid.manager;

import com.tf.thinkdroid.manager.action.CopyController;
import com.tf.thinkdroid.manager.action.DeleteController;
import com.tf.thinkdroid.manager.action.MoveController;
import com.tf.thinkdroid.manager.action.NewFolderController;
import com.tf.thinkdroid.manager.action.RenameController;
import com.tf.thinkdroid.manager.file.IFile;

/**
 * Runs the file actions of a list: each action creates its controller and listener through the
 * factories of the file system at hand, hands over the item and starts the controller's thread.
 */
public abstract class FileActionAdapter {

	protected abstract IFile getIFile(String path);

	protected abstract MoveController createMoveController();

	protected abstract MoveController.MoveListener createMoveListener();

	protected abstract CopyController createCopyController();

	protected abstract CopyController.CopyListener createCopyListener();

	protected abstract DeleteController createDeleteController();

	protected abstract DeleteController.DeleteListener createDeleteListener();

	protected abstract RenameController createRenameController();

	protected abstract RenameController.RenameListener createRenameListener();

	protected abstract NewFolderController createNewFolderController();

	protected abstract NewFolderController.NewFolderListener createNewFolerListener();

	public void move(FileListItem item, String destDirPath) {
		MoveController controller = createMoveController();
		controller.addMoveListener(createMoveListener());
		controller.setFileItem(item);
		controller.setDestDir(getIFile(destDirPath));
		controller.start();
	}

	public void copy(FileListItem item, String destDirPath) {
		CopyController controller = createCopyController();
		controller.addCopyListener(createCopyListener());
		controller.setFileItem(item);
		controller.setDestDir(getIFile(destDirPath));
		controller.start();
	}

	public void delete(FileListItem item) {
		DeleteController controller = createDeleteController();
		controller.addDeleteListener(createDeleteListener());
		controller.setFileItem(item);
		controller.start();
	}

	public abstract void rename(FileListItem item, String renameTo);

	public abstract void newFolder(IFile parent, String folderName);

	/**
	 * Called when the screen closes; the actions still running finish on their own.
	 */
	public void finish() {
	}
}
