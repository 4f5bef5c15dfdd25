package com.tf.io;

import java.net.MalformedURLException;

/**
 * Helpers for URL strings of the form scheme://[user[:password]@]host/path.
 */
public class HttpUtils {

	/**
	 * True for a string with a scheme followed by "://".
	 */
	public static boolean isURL(String str) {
		return str != null && str.matches("[A-Za-z][A-Za-z0-9+.-]*://.*");
	}

	/**
	 * Splits a URL into the URL without its user info (element 0) and the user info (element 1,
	 * null when there is none). A string that is not a URL comes back unchanged in element 0.
	 *
	 * @throws MalformedURLException if user info is followed by no host
	 */
	public static String[] splitURIAndUserInfo(String url) throws MalformedURLException {
		if (!isURL(url)) {
			return new String[] { url, null };
		}
		int start = url.indexOf("://") + 3;
		int end = start;
		while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
			end++;
		}
		int at = url.lastIndexOf('@', end - 1);
		if (at < start) {
			return new String[] { url, null };
		}
		if (at + 1 == end) {
			throw new MalformedURLException("no host after user info: " + url);
		}
		return new String[] { url.substring(0, start) + url.substring(at + 1), url.substring(start, at) };
	}

	/**
	 * The URL without its "user:password@" part.
	 */
	public static String getURLCuttedUserInfo(String url) {
		try {
			return splitURIAndUserInfo(url)[0];
		} catch (MalformedURLException e) {
			return url;
		}
	}
}
