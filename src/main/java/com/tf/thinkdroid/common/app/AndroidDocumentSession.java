/*
 * Document session for an Android content URI: binaries are opened through the content resolver,
 * and the cache base directory is worked out from the session's own URI and then reused.
 */
package com.tf.thinkdroid.common.app;

import android.content.ContentResolver;
import android.net.Uri;

import com.tf.thinkdroid.common.util.FileUtils;
import com.tf.thinkdroid.common.util.IntentUtils;
import com.seltatec.io.DocumentSession;
import com.seltatec.io.RoBinary;

public class AndroidDocumentSession extends DocumentSession {

	private ContentResolver uriResolver = null;
	private Uri uriObj = null;
	private String sessionBaseDir = null;
	
	public AndroidDocumentSession(String source, ContentResolver res) {
		super(source);
		uriResolver = res;
		uriObj = Uri.parse(source);
	}

	@Override
	protected RoBinary createBinary(String source) {
		return IntentUtils.getRoBinary(uriResolver, Uri.parse(source), this);
	}
	
	@Override
	public String getSessionBaseDir() {
		// The result is cached once it is non-null; a null from FileUtils leaves the field unset,
		// so the lookup runs again on the next call.
		if (sessionBaseDir == null) {
			sessionBaseDir = FileUtils.getCacheBaseDirFor(uriResolver, uriObj);
		}
		return sessionBaseDir;
	}
	
}
