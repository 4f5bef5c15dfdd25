/*
 * Chooses where a CustomFileObject's streams come from. If the tf.use.xfile.cache system property
 * was "true" (in any case) when the class loaded, each call asks the file for its cache handler
 * and opens the stream through that handler. Otherwise, or when no handler comes back, the file
 * opens its own stream. The flag is read once in the static initializer, so changing the property
 * later has no effect.
 */
package com.tf.io;

import com.tf.io.custom.CustomFileObject;
import com.tf.io.custom.cachehandler.CustomFileCacheHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * CustomFile의 스트림을 가져오기 위해 사용된 유틸 클래스입니다.
 * 
 * 캐쉬핸들러를 사용하려면 system property(tf.use.xfile.cache) 값을 true 로 지정해 주어야 합니다.
 */
class XFileCacheHandler {

	private static boolean useCacheHandler = false;

	static {

		if (System.getProperty("tf.use.xfile.cache", "false").equalsIgnoreCase("true")) {
			useCacheHandler = true;
		} else {
			useCacheHandler = false;
		}
	}

	/**
	 * 캐쉬핸들러를 이용해서 InputStream을 반환합니다.
	 */
	static InputStream getInputStream(CustomFileObject file) throws IOException {

		InputStream result = null;

		if (!useCacheHandler) {
			result = file.getInputStream();
		} else {

			CustomFileCacheHandler cacheHandler = null;
			// An exception from getCacheHandler is only printed and then treated like a null
			// handler, so the call still falls back to the file's own stream.
			try {
				cacheHandler = file.getCacheHandler();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (cacheHandler == null) {
				result = file.getInputStream();
			} else {
				result = cacheHandler.getInputStream(file);
			}
		}

		return result;
	}

	/**
	 * 캐쉬핸들러를 이용해서 OutputStream을 반환합니다.
	 */
	static OutputStream getOutputStream(CustomFileObject file) throws IOException {

		OutputStream result = null;

		if (!useCacheHandler) {
			result = file.getOutputStream();
		} else {

			CustomFileCacheHandler cacheHandler = null;
			try {
				cacheHandler = file.getCacheHandler();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (cacheHandler == null) {
				result = file.getOutputStream();
			} else {
				result = cacheHandler.getOutputStream(file);
			}
		}

		return result;
	}
}
