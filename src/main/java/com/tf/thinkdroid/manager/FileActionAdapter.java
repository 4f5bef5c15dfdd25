package com.tf.thinkdroid.manager;

import com.tf.thinkdroid.manager.action.CopyController;
import com.tf.thinkdroid.manager.action.DeleteController;
import com.tf.thinkdroid.manager.action.MoveController;
import com.tf.thinkdroid.manager.action.NewFolderController;
import com.tf.thinkdroid.manager.action.RenameController;
import com.tf.thinkdroid.manager.file.IFile;

import java.util.Vector;

/**
 * Runs the file actions of a list: each action creates its controller and listener through the
 * factories of the file system at hand, hands over the item and starts the controller's thread.
 */
public abstract class FileActionAdapter {

	private final Vector<Thread> running = new Vector<Thread>();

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
		start(controller);
	}

	public void copy(FileListItem item, String destDirPath) {
		CopyController controller = createCopyController();
		controller.addCopyListener(createCopyListener());
		controller.setFileItem(item);
		controller.setDestDir(getIFile(destDirPath));
		start(controller);
	}

	public void delete(FileListItem item) {
		DeleteController controller = createDeleteController();
		controller.addDeleteListener(createDeleteListener());
		controller.setFileItem(item);
		start(controller);
	}

	public void rename(FileListItem item, String renameTo) {
		RenameController controller = createRenameController();
		if (controller != null) {
			controller.addRenameListener(createRenameListener());
			controller.setFileItem(item);
			controller.setRenameTo(renameTo);
			start(controller);
		}
	}

	public void newFolder(IFile parent, String folderName) {
		NewFolderController controller = createNewFolderController();
		if (controller != null) {
			controller.addNewFolderListener(createNewFolerListener());
			controller.setParent(parent);
			controller.setFolderName(folderName);
			start(controller);
		}
	}

	private void start(Thread controller) {
		running.add(controller);
		controller.start();
	}

	/**
	 * Called when the screen closes: interrupts the actions still running.
	 */
	public void finish() {
		for (Thread t : running) {
			if (t.isAlive()) {
				t.interrupt();
			}
		}
		running.clear();
	}
}
