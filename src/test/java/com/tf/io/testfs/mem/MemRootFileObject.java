package com.tf.io.testfs.mem;

import com.tf.io.custom.CustomRootFileObject;

/** Test-only root of the "mem" protocol, found by FileSystem through tfo.protocol.custom.pkgs. */
public class MemRootFileObject extends CustomRootFileObject {
	public MemRootFileObject(String path) {
		super(path);
	}
}
