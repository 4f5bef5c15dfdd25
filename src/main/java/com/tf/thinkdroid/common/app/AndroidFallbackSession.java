/*
 * Placeholder session with no underlying document: begin and end do nothing, createBinary always
 * throws, and it provides only a fixed base directory under external storage.
 */
package com.tf.thinkdroid.common.app;

import com.tf.thinkdroid.common.util.FileUtils;
import com.seltatec.io.DocumentSession;
import com.seltatec.io.RoBinary;

public class AndroidFallbackSession extends DocumentSession {

	public AndroidFallbackSession() {
		super("fallback://session");
	}
	
	@Override
	public void begin() {
		
	}
	
	@Override
	public void end() {
		
	}

	@Override
	protected RoBinary createBinary(String source) {
		// fallback session has nothing to do with underlying binary.
		throw new RuntimeException("Do not call this");
	}

	@Override
	public String getSessionBaseDir() {
		// The suffix is joined straight onto getExtDir's result, with no separator added.
		return FileUtils.getExtDir() + ".seltatec/fallback/";
	}

}
