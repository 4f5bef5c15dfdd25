package com.tf.io.protocol.ole;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Handles "ole:" URLs: an inner URL, then "!/", then a path of entries inside that file.
 */
public class Handler extends URLStreamHandler {
	/**
	 * Remove any occurrance of "/../" and construction to get a valid URL
	 * Probably a valid set of rules would be: 1. every "xxx/../" must be
	 * removed. 2. all single dots are useless, they always reference the
	 * current directory 3. a trailing "/.." is equivalent to a single "/"
	 * 4. a trailing "/." is equivalent to a single "/"
	 */
	private static String canonizeString(String file) {
		int i;
		int lim;
		int dotdotlen = 3;
		char slash = '/';

		// Eliminate every "xxx/../"
		while ((i = file.indexOf("/../")) >= 0) {
			// Cut from the slash that opens the previous segment: "a/b/../c" has i = 3 and lim =
			// 1, giving "a" + "/c" = "a/c".
			if ((lim = file.lastIndexOf(slash, i - 1)) >= 0) {
				file = file.substring(0, lim) + file.substring(i + dotdotlen);
			} else {
				// With no earlier slash, everything before "/.." is dropped but the next slash is
				// kept, so "b/../c" becomes "/c".
				file = file.substring(i + dotdotlen);
			}
		}
		// Eliminate intermediate "."
		while ((i = file.indexOf("/./")) >= 0)
			file = file.substring(0, i) + file.substring(i + 2);

		// Eliminate any trailing "/.."
		while (file.endsWith("/..")) {
			i = file.indexOf("/..");
			if ((lim = file.lastIndexOf(slash, i - 1)) >= 0) {
				// "a/b/.." has i = 3 and lim = 1, giving "a/".
				file = file.substring(0, lim + 1); // Keep the last '/'
			} else {
				file = file.substring(0, i);
			}
		}
		// Eliminate any trailing "/."
		if (file.endsWith("/."))
			file = file.substring(0, file.length() - 1);
		return file;
	}

	private static void checkAbsoluteSpec(String spec) {
		int index = indexOfBangSlash(spec);
		if (index < 0)
			throw new IllegalArgumentException("no !/ in spec");

		/*
		 * check the inner part of the ole URL spec. The "true" inner part of
		 * the ole URL is a URL, so start from there.
		 */
		try {
			new URL(spec.substring(0, index - 1));
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("invalid url: " + spec + " (" + e
					+ ")");
		}
	}

	/**
	 * Return the position just after the '!' of the last "!/", or -1.
	 */
	private static int indexOfBangSlash(String spec) {
		// Searches for '!' from the end, so the last "!/" wins. The result points at the '/': for
		// "file:/x.doc!/a" it is 12.
		for (int i = spec.length(); (i = spec.lastIndexOf('!', i)) != -1;) {
			// A '!' in the last position has no following char, and charAt(i + 1) would be out of
			// range.
			if (i != spec.length() - 1 && spec.charAt(i + 1) == '/') {
				return i + 1;
			}
			// Step back so the next search starts before this '!'. At 0 it becomes -1 and the loop
			// ends.
			i--;
		}
		return -1;
	}

	/**
	 * Resolves a relative spec against the context URL.
	 * 
	 * @param url
	 *            the context url, also shown in exception messages
	 * @param spec
	 *            the relative spec
	 */
	private static String parseContextSpec(URL url, String spec) {
		String ctxFile = url.getFile();
		// a spec starting with "/" is relative to the part before "!/" of
		// the context URL.
		if (spec.startsWith("/")) {
			int i = indexOfBangSlash(ctxFile);
			if (i == -1) {
				// normally not supposed to arrive here.
				throw new IllegalArgumentException(
						"malformed context url:" + url + ": no !/");
			}
			// Keeps the context up to and including '!': "file:/x.doc!/a/b" with spec "/c" gives
			// "file:/x.doc!/c".
			ctxFile = ctxFile.substring(0, i);
		}
		if (!ctxFile.endsWith("/") && !spec.startsWith("/")) {
			// chop up the last component
			int lastSlashIndex = ctxFile.lastIndexOf('/');
			if (lastSlashIndex == -1) {
				throw new IllegalArgumentException("malformed context url:"
						+ url);
			} else {
				// Drops the last component: "file:/x.doc!/a/b" with spec "c" gives
				// "file:/x.doc!/a/c".
				ctxFile = ctxFile.substring(0, lastSlashIndex + 1);
			}
		}
		return ctxFile + spec;
	}

	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		return new OleURLConnection(url);
	}

	@Override
	protected void parseURL(URL url, String spec, int start, int limit) {
		// If the spec starts with "ole:", then it's absolute and requires
		// special checking. If not, then it's relative to the context URL, and
		// should be resolved first.
		boolean isAbsoluteSpec = false;
		// The "ole:" test runs on the whole spec, before it is cut to start..limit.
		if (spec.length() >= 4) {
			isAbsoluteSpec=spec.substring(0, 4).equalsIgnoreCase("ole:");
		}
		spec = spec.substring(start, limit);
		if (isAbsoluteSpec) {
			checkAbsoluteSpec(spec);
		} else {
			// Resolve the spec url against the context URL, setting spec
			spec = parseContextSpec(url, spec);
		}
		/*
		 * Canonicalize the entry path after the "!/".
		 */
		int index = indexOfBangSlash(spec);
		String fileUrl = spec.substring(0, index);
		String filePart = spec.substring(index);
		// Only the entry path after "!/" is canonized. The inner URL is kept as given.
		spec = fileUrl + canonizeString(filePart);
		// store the entire url into the stream handler, for us to use later
		setURL(url, "ole", "", -1, null, null, spec, null, null);
	}
}
