/*
 * A LocalFile that stands for a fixed set of root entries. It reports itself as an existing,
 * read-only directory named and pathed "/", with no parent. Each listing method answers from the
 * supplied array, and filters passed to them are not applied.
 */
package com.tf.thinkdroid.manager.local;

import com.tf.thinkdroid.manager.file.IFile;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

public class LocalVirtualRoot extends LocalFile {

	/**
	 * Returned as is by every listFiles overload, so callers share this array.
	 */
	private LocalFile[] rootList;

	public LocalVirtualRoot(LocalFile[] rootList) {
		super("");
		this.rootList = rootList;
	}

	@Override
	public String getParent() {
		// Neither a parent path nor a parent IFile, so moving up ends here.
		return null;
	}

	@Override
	public IFile getParentIFile() {
		return null;
	}

	@Override
	public String getName() {
		return "/";
	}

	@Override
	public String getPath() {
		return "/";
	}

	@Override
	public boolean canWrite() {
		return false;
	}

	@Override
	public boolean isDirectory() {
		return true;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public String[] list() {

		// Names come out in the same order as rootList.
		String list[] = new String[rootList.length];
		for (int i = 0; i < rootList.length; ++i) {
			list[i] = rootList[i].getName();
		}
		return list;
	}

	@Override
	public String[] list(FilenameFilter filter) {
		String list[] = new String[rootList.length];
		for (int i = 0; i < rootList.length; ++i) {
			list[i] = rootList[i].getName();
		}
		return list;
	}

	@Override
	public File[] listFiles(FilenameFilter filter) {
		return rootList;
	}

	@Override
	public File[] listFiles(FileFilter filter) {
		return rootList;
	}

	@Override
	public File[] listFiles() {
		return rootList;
	}
}
