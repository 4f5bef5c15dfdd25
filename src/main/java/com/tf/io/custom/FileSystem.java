/*
 * Maps path strings to FileObject instances whose concrete class is chosen per URL scheme and
 * loaded by reflection. The static initializer reads system properties into the registered-scheme
 * map and passes each custom protocol entry to CustomFileSystemInfo. extractScheme takes a path's
 * scheme, returns null if it is unregistered, and otherwise maps it to a provider name through the
 * custom entries whose URI and root path prefix the path. The class loaders turn that name into a
 * provider class, search the configured packages and cache the class per name; the resolve methods
 * then construct it through a (String) or (FileObject, String) public constructor, using the local
 * provider for unregistered schemes. findParentCustomFileObject uses these resolvers to link a
 * custom file to its chain of parents.
 */
package com.tf.io.custom;

import com.tf.io.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public final class FileSystem {
	

	/**
	 * Boolean.getBoolean is true only when the system property equals "true", ignoring case; the
	 * field is public and not final, so it can be switched at runtime, and every diagnostic print
	 * in the class checks it.
	 */
	public static boolean verbose = Boolean.getBoolean("tfo.common.filesystem.verbose");

	/**
	 * Value of the eighth comma-separated field of a "tf.custom.protocols" entry that turns off
	 * showFileDialog for that entry.
	 */
	private static String FILE_SYSTEM_HIDE = "hide";

	/**
	 * Provider classes cached by the scheme name extractScheme returns; entries are never removed,
	 * so a later refresh of the protocol settings does not replace a class already loaded,
	 * including a LocalFileObject fallback.
	 */
	private static Map<String, Class<? extends FileObject>> cachedClasses = Collections.synchronizedMap(
			new HashMap<String, Class<? extends FileObject>>(8));
	/**
	 * Same cache for root-object classes, filled by loadRootFileObjectClass.
	 */
	private static Map<String, Class<? extends CustomRootFileObject>> cachedRootClasses = Collections.synchronizedMap(
			new HashMap<String, Class<? extends CustomRootFileObject>>(8));

	/**
	 * Set by refreshCustomProtocolHandler: true only when "tf.custom.protocols" was non-empty at
	 * the last refresh.
	 */
	private static boolean useCustomFileSystem = false;
	/**
	 * Custom entries keyed by name; the TreeMap keeps iteration in key order, which decides which
	 * entry wins when several match in extractScheme and isShowFileDialogDirectoryComboBox. This
	 * class never puts into it.
	 */
	private static Map<String, CustomFileSystemInfo> customFileProtocolMap = Collections.synchronizedMap(new TreeMap<String, CustomFileSystemInfo>());
	/**
	 * Registered scheme names, each stored as both key and value; extractScheme returns null for
	 * any scheme not present here.
	 */
	private static Map<String, String> customFileProtocolTypeMap = Collections.synchronizedMap(new TreeMap<String, String>());

	static {
		// Runs after the map fields above are initialized because static initializers execute in
		// textual order; moving this block above them would hand null maps to the refresh.
		refreshCustomProtocolHandler();
	}
	

	public static final String extractScheme(final String path) {
		if (verbose) {
			System.err.println("======================= FileSystem.extractSchema(String)");
		}
		String protocol = "local";
		boolean isFindProtocol = false;

		int length = path.length();

		for (int i = 0; i < length; i++) {
			char ch = path.charAt(i);
			if (ch == ':') {
				protocol = path.substring(0, i);
			}

			// Stops at the first character that cannot belong to a scheme; the ':' itself stops
			// the loop right after setting the protocol, so only the first colon counts.
			if (((ch < 'a') || (ch > 'z')) && ((ch < 'A') || (ch > 'Z')) && (((i <= 0) || ((ch < '0') || (ch > '9'))) && (ch != '+') && (ch != '-') && (ch != '.'))) {
				break;
			}
		}

		if (verbose) {
			System.err.println("[FileSystem] extractScheme : FullPath Protocol = " + protocol);
		}

		// -- Check whether the protocol is a registered type
		Iterator it = null;

		// Iterating the key set of a synchronizedMap requires holding the map's lock, as done here
		// and below.
		synchronized (getFileProtocolTypeMap()) {
			for (it = getFileProtocolTypeMap().keySet().iterator(); it.hasNext();) {
				if (protocol.equalsIgnoreCase((String) it.next())) {
					isFindProtocol = true;
					break;
				}
			}

		}
		
		// 등록되지 않은 protocol이면 null을 반환
		if(!isFindProtocol){
			return null;
		}

		String matchProtocol = "";

		synchronized (getFileProtocolMap()) {
			it = getFileProtocolMap().keySet().iterator();

			String key = "";
			
			if (!protocol.equals("local")) {
				CustomFileSystemInfo info = null;
				String fullProtocol = path;
				
				fullProtocol = HttpUtils.getURLCuttedUserInfo(fullProtocol);
				
				while (it.hasNext()) {
					key = (String) it.next();
					info = getFileProtocolMap().get(key);
					
					matchProtocol = (fullProtocol + "/").startsWith(info.getUri()) && !info.getRealProtocol().equals("") && (fullProtocol + "/").startsWith(info.getUri() + info.getRootPath()) && !info.getRealProtocol().equals("") ? info.realProtocol : matchProtocol;
				}
				
				// 일치하는 항목이 없으면 http, https는 abstractHttp로, 그 외에는 protocol 그대로 사용
				if (matchProtocol == null || matchProtocol.equals("")) {
					if (protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https")) {
						// The name returned here becomes a class name in loadFileObjectClass, e.g.
						// "abstractHttp" leads to package "abstractHttp" and class
						// AbstractHttpFileObject.
						matchProtocol = "abstractHttp";
					} else {
						matchProtocol = protocol;
					}
				}
			} else {
				matchProtocol = protocol;
			}

		}
		if (verbose) {
			System.err.println("[FileSystem] extractScheme : Match Protocol = " + matchProtocol);
		}

		return matchProtocol;
	}

	/**
	 * Returns true when the file already has a parent or is a root; for a CustomFileObject it
	 * derives the parent path, links the parent with setParentFileObject and recurses on it so the
	 * chain up to a root gets linked. Null or any other FileObject type gives false.
	 */
	public final static boolean findParentCustomFileObject(final FileObject file) {
		boolean result = true;

		if (file == null) {
			result = false;
		} else if (file.getParentObject() != null) {
			result = true;
		} else if (file instanceof CustomRootFileObject) {
			result = true;
		} else if ((file instanceof CustomFileObject)) {
			CustomFileObject customFile = (CustomFileObject) file;

			String path = customFile.getAbsolutePath();
			int lastIndex = 0;
			if (path.indexOf("/") > -1) {
				lastIndex = path.endsWith("/") ? path.substring(0, path.length() - 1).lastIndexOf("/") : path.lastIndexOf("/");
			} else if (path.indexOf("\\") > -1) {
				lastIndex = path.endsWith("\\") ? path.substring(0, path.length() - 1).lastIndexOf("\\") : path.lastIndexOf("\\");
			} else {
				return false;
			}
			path = path.substring(0, lastIndex + 1);

			if (path.endsWith("://")) {
				result = true;
			} else {
				try {
					String uriAndRoot = CustomFileSystemInfo.getUri(path) + CustomFileSystemInfo.getRootPath(path);

					if (!uriAndRoot.endsWith("/")) {
						uriAndRoot = uriAndRoot + "/";
					}

					boolean isRoot = uriAndRoot.equals(path);
					// A null part of the concatenation turns into the text "null", so a null URI
					// with an empty root path gives "null/" and is also handled as a root.
					isRoot = !isRoot ? uriAndRoot.equals(null + "/") : isRoot;
					String dirPath = path;
					if (!path.endsWith("/")) {
						dirPath = path + "/";
					}

					boolean rootDir = dirPath.split("/").length == 3;

					if (isRoot) {
						customFile.setParentFileObject(resolveRootFile(path));
					} else if (rootDir) {
						customFile.setParentFileObject(resolveRootFile(dirPath));
					} else {
						// For a deeper directory the parent must exist and be a directory to be
						// linked.
						FileObject fo = resolveFile(path);

						if (fo.exists()) {
							if (!fo.isDirectory()) {
								return false;
							}
							customFile.setParentFileObject(fo);
						} else {
							// When the parent path does not exist, retries with the same directory
							// minus its trailing separator, which must be an existing directory.
							fo = resolveFile(customFile.getAbsolutePath().substring(0, lastIndex));

							if (!fo.isDirectory()) {
								return false;
							}
							if (!fo.exists()) {
								return false;
							}
							customFile.setParentFileObject(fo);
						}
						// The result depends on linking the rest of the chain; a failure higher up
						// makes this call return false even though this file's parent is already
						// set.
						result = findParentCustomFileObject(fo);
					}
				} catch (IOException e) {
					// Any resolver failure is reported as false rather than thrown.
					if (verbose) {
						e.printStackTrace();
					}
					result = false;
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Returns the live synchronized map, not a copy; callers iterating it must synchronize on it
	 * as this class does.
	 */
	public final static Map<String, CustomFileSystemInfo> getFileProtocolMap() {
		return customFileProtocolMap;
	}

	public final static Map<String, String> getFileProtocolTypeMap() {
		return customFileProtocolTypeMap;
	}

	/**
	 * Constructor signatures each provider class must declare publicly, (String) and (FileObject,
	 * String); getConstructor finds public constructors only.
	 */
	private final static Class<?>[] C_PARAM_1 = new Class[] { String.class };
	private final static Class<?>[] C_PARAM_2 = new Class[] { FileObject.class, String.class };

	private final static FileObject getInstance(final Class<? extends FileObject> customFileClass, final FileObject parent,
			final String fileName) throws InstantiationException, IllegalAccessException, SecurityException {
		return invokeNewInstance(customFileClass, C_PARAM_2, new Object[] { parent, fileName });
	}

	private final static Object getInstance(final Class<? extends FileObject> customFileClass, final String filePath)
			throws InstantiationException, IllegalAccessException, SecurityException {
		return invokeNewInstance(customFileClass, C_PARAM_1, new Object[] { filePath });
	}

	/**
	 * Loading via "local:" makes extractScheme return "local", registered by default, so the local
	 * provider is used; any Throwable is wrapped as the cause of an IOException.
	 */
	private final static FileObject getLocalFileObject(final FileObject parent, final String fileName) throws IOException {
		try {
			return getInstance(loadFileObjectClass("local:"), parent, fileName);
		} catch (Throwable th) {
			IOException ioe = new IOException();
			ioe.initCause(th);
			throw ioe;
		}
	}

	/**
	 * The single-path form still uses the (FileObject, String) constructor, passing a null parent.
	 */
	private final static FileObject getLocalFileObject(final String fileName) throws IOException {
		try {
			return getInstance(loadFileObjectClass("local:"), null, fileName);
		} catch (Throwable th) {
			IOException ioe = new IOException();
			ioe.initCause(th);
			throw ioe;
		}
	}

	@Deprecated
	public static FileObject getRootFile(final FileObject file) {
		// Always throws.
		throw new UnsupportedOperationException("not impl yet");
	}

	/**
	 * Returns null instead of throwing when the class lacks a public constructor with these
	 * parameter types or newInstance rejects the arguments, so callers may receive null.
	 */
	private static FileObject invokeNewInstance(final Class<? extends FileObject> customFileClass, final Class<?>[] cParam,
			final Object[] param) throws InstantiationException, IllegalAccessException {
		FileObject result;
		try {
			Constructor<? extends FileObject> con = customFileClass.getConstructor(cParam);
			if (verbose) {
				System.err.println("[FileSystem] invokeNewInstance : constructor = " + con);
			}
			result = newInstance(con, param);
		} catch (SecurityException e) {
			if (verbose) {
				e.printStackTrace();
			}
			throw e;
		} catch (NoSuchMethodException e) {
			if (verbose) {
				e.printStackTrace();
			}
			result = null;
		}
		return result;
	}

	public static boolean isAcceptRecentFile(String path) {
		// True for an existing local file; otherwise decided by the custom entries.
		return new File(path).exists() ? true : isShowFileDialogDirectoryComboBox(path);
	}

	/**
	 * Takes showFileDialog from the last entry, in key order, whose URI plus root path prefixes
	 * the string with a trailing '/'; false when no entry matches.
	 */
	public static boolean isShowFileDialogDirectoryComboBox(String str) {
		synchronized (getFileProtocolMap()) {
			CustomFileSystemInfo info = null;
			boolean result = false;

			for (Iterator<String> it = getFileProtocolMap().keySet().iterator(); it.hasNext();) {
				String key = it.next();
				info = getFileProtocolMap().get(key);

				result = (str + "/").startsWith(info.getUri() + info.getRootPath()) ? info.isShowFileDialog() : result;
			}

			return result;
		}
	}

	/**
	 * An unregistered scheme makes extractScheme return null, which becomes an
	 * IllegalArgumentException here.
	 */
	@SuppressWarnings("unchecked")
	private final static Class<? extends FileObject> loadFileObjectClass(final String fullPath) throws ClassNotFoundException, IllegalAccessException {
		String protocol = extractScheme(fullPath);
		if ((protocol == null) || (protocol.length() < 1)) {
			throw new IllegalArgumentException("invalid protocol " + protocol);
		}
		Class<? extends FileObject> result = cachedClasses.get(protocol);
		if (result == null) {
			String pkgs = System.getProperty("tfo.protocol.custom.pkgs");
			// Packages from the property, separated by '|', are tried first and the built-in
			// package last.
			pkgs = (pkgs == null ? "" : pkgs + "|") + "com.tf.io.custom.provider";

			String prefix = protocol.toUpperCase().substring(0, 1);
			// Capitalizes the first letter: scheme "nos" gives
			// "com.tf.io.custom.provider.nos.NosFileObject" in the built-in package.
			String name = prefix + (protocol.length() > 1 ? protocol.substring(1) : "") + "FileObject";
			boolean flag = false;
			result = null;

			for (StringTokenizer tokenizer = new StringTokenizer(pkgs, "|"); (tokenizer.hasMoreTokens()) && (!flag);) {
				String pkg = tokenizer.nextToken();
				String className = pkg.trim() + "." + protocol + "." + name;
				try {
					if (verbose) {
						System.err.println("============ FileSystem loadFileObjectClass(String) : " + fullPath);
						System.err.println("fullPath : " + fullPath);
						System.err.println("className: " + className);
					}
					result = (Class<? extends FileObject>) Class.forName(className);
					flag = true;
				} catch (Exception e) {
					if (verbose) {
						System.err.println("================ Error in FileSystem loadFileObjectClass(String)");
						e.printStackTrace();
						System.err.println("================ Class not found. try localFileObject");

						System.err.println("find path = com.tf.io.custom.provider.local.LocalFileObject");
					}
					// A package lacking the class falls back to LocalFileObject without setting
					// flag, so the next package is still tried; if the last package fails, the
					// fallback stays and is cached under this scheme.
					try {
						result = (Class<? extends FileObject>) Class.forName("com.tf.io.custom.provider." + "local" + ".LocalFileObject") ;
					} catch (Throwable e1) {
						if (verbose) {
							System.err.println("\ubb50\ub0d0\u3150.. \uc65c \uc548\ucc3e\uc544 \uc9c0\ub294\uac70\ub0d0 -_-;; \uc65c \ud074\ub798\uc2a4\uc5d0 \ubb38\uc81c\uac00 \uc788\ub0d0 -_- \uc81d\uc77c -_-;");
							e1.printStackTrace();
						}
					}
				}
			}
			if (result == null) {
				if (verbose) {
					System.err.println("============ Class Not Found in FileSystem loadFileObjectClass(String) : " + fullPath);
				}
				throw new ClassNotFoundException();
			}
			if (verbose) {
				System.err.println("[FileSystem].loadFileObjectClass(fullPath) : " + result);
			}
			// Caches the class, fallback included, so later lookups for this scheme skip the
			// search.
			cachedClasses.put(protocol, result);
		}
		return result;
	}

	/**
	 * Same search as loadFileObjectClass but for root classes, stopping at the first package that
	 * has one, with no local fallback: if no package has it, ClassNotFoundException is thrown.
	 */
	@SuppressWarnings("unchecked")
	private final static Class<? extends CustomRootFileObject> loadRootFileObjectClass(final String fullPath)
			throws ClassNotFoundException, IllegalAccessException {
		String protocol = extractScheme(fullPath);
		if ((protocol == null) || (protocol.length() < 1)) {
			throw new IllegalArgumentException("invalid protocol " + protocol);
		}
		Class<? extends CustomRootFileObject> result = cachedRootClasses.get(protocol);

		if (result == null) {
			String pkgs = System.getProperty("tfo.protocol.custom.pkgs");
			pkgs = (pkgs == null ? "" : pkgs + "|") + "com.tf.io.custom.provider";

			String prefix = protocol.toUpperCase().substring(0, 1);
			// A scheme longer than one letter gets "Root" inserted, so "nos" gives
			// NosRootFileObject; a one-letter scheme gets none.
			String name = prefix
					+ (protocol.length() > 1 ? protocol.substring(1) + "Root" : "")
					+ "FileObject";

			result = null;
			for (StringTokenizer tokenizer = new StringTokenizer(pkgs, "|"); (result == null) && (tokenizer.hasMoreTokens());) {
				String pkg = tokenizer.nextToken();
				String className = pkg.trim() + "." + protocol + "." + name;
				try {
					if (verbose) {
						System.err.println("================ FileSystem loadRootFileObjectClass(String)");
						System.err.println("fullPath : " + fullPath);
						System.err.println("className: " + className);
					}
					result = (Class<? extends CustomRootFileObject>) Class.forName(className);
				} catch (Exception e) {
					if (verbose) {
						System.err.println("================ Error in FileSystem loadRootFileObjectClass(String) - Execption");
						e.printStackTrace();
					}
				} catch (Throwable e) {
					// Errors such as linkage failures are swallowed too, so the search moves on to
					// the next package.
					if (verbose) {
						System.err.println("================ Error in FileSystem loadRootFileObjectClass(String) - Throwable");

						e.printStackTrace();
					}
				}
			}
			if (result == null) {
				if (verbose) {
					System.err.println("============ Class Not Found in FileSystem loadRootFileObjectClass(String) : " + fullPath);
				}
				throw new ClassNotFoundException();
			}
			if (verbose) {
				System.err.println("[FileSystem].loadRootFileObjectClass(fullPath) : " + result);
			}
			cachedRootClasses.put(protocol, result);
		}
		return result;
	}

	/**
	 * A rejected argument list yields null, while an exception thrown inside the constructor is
	 * rethrown as a RuntimeException carrying it as cause.
	 */
	private final static FileObject newInstance(final Constructor<? extends FileObject> con, final Object[] param)
			throws InstantiationException, IllegalAccessException {
		FileObject result;
		try {
			result = con.newInstance(param);
		} catch (IllegalArgumentException e) {
			if (verbose) {
				e.printStackTrace();
			}
			result = null;
		} catch (InstantiationException e) {
			if (verbose) {
				e.printStackTrace();
			}
			throw e;
		} catch (IllegalAccessException e) {
			if (verbose) {
				e.printStackTrace();
			}
			throw e;
		} catch (InvocationTargetException e) {
			if (verbose) {
				e.printStackTrace();
			}
			throw new RuntimeException(e.getCause());
		}
		return result;
	}

	/**
	 * <p>
	 * command line이나 시스템 옵션으로 설정한 connection 정보를 파싱하여 커넥션 정보를 생성한다.
	 * </p>
	 */
	public static void refreshCustomProtocolHandler() {
		String propStr = System.getProperty("tf.custom.protocols");

		if (verbose) {
			System.err.println("=== protocol Handler : " + propStr);
		}

		if ((propStr != null) && (!propStr.equalsIgnoreCase(""))) {
			useCustomFileSystem = true;
			String[] custom = propStr.split("\\|");

			for (int i = 0; i < custom.length; i++)
				try {
					String[] info = custom[i].split(",");

					// An entry with fewer than two fields throws ArrayIndexOutOfBoundsException at
					// the next line, which the catch below swallows, so only that entry is
					// skipped.
					String protocol = info[0];
					String realProtocol = info[1];
					String uri = "";
					String rootPath = "";
					String extension1 = "";
					String extension2 = "";
					String restParams = "";
					boolean showFileDialog = true;

					if (info.length > 2) {
						uri = info[2];
						if (info.length > 3) {
							rootPath = info[3];
						}

					}

					if (info.length > 4) {
						extension1 = info[4];

						if (info.length > 5) {
							extension2 = info[5];

							if (info.length > 6) {
								restParams = info[6];

								if (info.length > 7) {
									String hiddenParam = info[7];
									if (FILE_SYSTEM_HIDE.equals(hiddenParam)) {
										showFileDialog = false;
									}
								}
							}
						}
					}

					CustomFileSystemInfo customFileSystemInfo = CustomFileSystemInfo.addCustomFileSystemInfo(protocol, realProtocol, uri,
							rootPath, extension1, extension2, showFileDialog, restParams);

					if (verbose) {
						System.err.println("FileSystemInfo : " + customFileSystemInfo.toString());
					}
				} catch (Exception e) {
					if (verbose) {
						System.err.println("=========== Exception in set Custom Protocol Handler===");
						e.printStackTrace();
					}
				}
		} else {
			useCustomFileSystem = false;
		}

		// The five default schemes always come first and a leading '|' in the property is not
		// doubled; nothing is removed from the type map, so a refresh can only add schemes.
		String propStrTypeList = System.getProperty("tf.custom.protocols.typelist");

		String propStrTypeList2 = null;

		if (propStrTypeList == null) {
			propStrTypeList2 = "local|http|https|nos|editorapi";
		} else if (propStrTypeList.startsWith("|")) {
			propStrTypeList2 = "local|http|https|nos|editorapi" + propStrTypeList;
		} else {
			propStrTypeList2 = "local|http|https|nos|editorapi" + "|" + propStrTypeList;
		}

		if ((propStrTypeList2 != null) && (!propStrTypeList2.trim().equals(""))) {
			String[] typeArray = propStrTypeList2.split("\\|");
			for (int i = 0; i < typeArray.length; i++) {
				customFileProtocolTypeMap.put(typeArray[i], typeArray[i]);
			}
		}
	}

	/**
	 * Requires a non-null parent. With a registered parent scheme it constructs the parent's
	 * provider class with (parent, filePath) and turns any failure into an IOException without the
	 * cause; otherwise it builds a local object. The result can be null when construction yields
	 * null.
	 */
	public final static FileObject resolveFile(final FileObject parent, final String filePath) throws IOException {
		if (verbose) {
			System.err.println("FileSystem : parent : " + parent.getAbsolutePath() + "    filePath : " + filePath);
		}

		FileObject result = null;
		String parentPath = parent.getAbsolutePath();
		if (extractScheme(parentPath) != null) {
			try {
				result = getInstance(loadFileObjectClass(parent.getAbsolutePath()), parent, filePath);

				if (verbose) {
					System.err.println("[FileSystem].resolveFile(FileObject,fileName) : = " + parent.getAbsolutePath() + " :: " + filePath);
					System.err.println(result);
				}
			} catch (Throwable e) {
				if (verbose) {
					System.err.println("================ Error in FileSystem resolveFile(FileObject,String)");
					System.err.println("parent   : " + parent.getAbsolutePath());
					System.err.println("fileName : " + filePath);
					e.printStackTrace();
				}
				throw new IOException("can't create FileObject" + "(parent,fileName");
			}
		} else {
			result = getLocalFileObject(parent, filePath);
		}

		return result;
	}

	public final static FileObject resolveFile(final File parent, final String filePath) throws IOException {
		// Joins by java.io.File rules and always yields a local object.
		return toFileObject(new File(parent, filePath));
	}

	/**
	 * Unlike the parent form, a failure with a registered scheme falls back to a local object for
	 * the same path instead of throwing.
	 */
	public final static FileObject resolveFile(final String filePath) throws IOException {
		if (verbose) {
			System.err.println("FileSystem : filePath : " + filePath);
		}

		FileObject result = null;
		if (extractScheme(filePath) != null) {
			try {
				Class customFileClass = loadFileObjectClass(filePath);

				if (verbose) {
					System.err.println("파일 및 클래스 이름 : " + filePath + " : " + customFileClass);
				}
				result = (FileObject) getInstance(customFileClass, filePath);
				if (verbose) {
					System.err.println("[FileSystem].resolveFile(String) : filePath = " + filePath);
					System.err.println(result);
				}
			} catch (Throwable e) {
				if (verbose) {
					System.err.println("================ Error in FileSystem resolveFile(String)");
					System.err.println("filePath : " + filePath);
					e.printStackTrace();
				}
				result = getLocalFileObject(filePath);
				if (verbose) {
					System.err.println("[FileSystem].resolveFile(String) : filePath - throw Exception = " + filePath);
					System.err.println(result.getClass());
				}
			}
		} else {
			result = getLocalFileObject(filePath);
		}

		return result;
	}

	/**
	 * Builds a root object of the parent's scheme, turning failures into an IOException that keeps
	 * the cause; for an unregistered scheme the parent is ignored and only fileName is used.
	 */
	public final static FileObject resolveRootFile(final FileObject parent, final String fileName) throws IOException {
		FileObject result = null;
		String parentPath = parent.getAbsolutePath();
		if (extractScheme(parentPath) != null) {
			try {
				Class customClass = loadRootFileObjectClass(parent.getAbsolutePath());
				result = getInstance(customClass, parent, fileName);
			} catch (Throwable e) {
				if (verbose) {
					System.err.println("================ Error in FileSystem resolveRootFile(FileObject,String)");
					System.err.println("parent   : " + parent.getAbsolutePath());
					System.err.println("fileName : " + fileName);
					e.printStackTrace();
				}
				IOException ioe = new IOException();
				ioe.initCause(e);
				throw ioe;
			}
		} else {
			result = getLocalFileObject(fileName);
		}

		return result;
	}

	/**
	 * Unlike resolveFile(String), this throws rather than falling back when the root class cannot
	 * be loaded or built.
	 */
	public final static FileObject resolveRootFile(final String filePath) throws IOException {
		FileObject result = null;

		if (extractScheme(filePath) != null) {
			try {
				Class customClass = loadRootFileObjectClass(filePath);
				result = (FileObject) getInstance(customClass, filePath);
			} catch (Throwable e) {
				if (verbose) {
					System.err.println("================ Error in FileSystem resolveRootFile(String)");
					System.err.println("filePath : " + filePath);
					e.printStackTrace();
				}
				IOException ioe = new IOException();
				ioe.initCause(e);
				throw ioe;
			}
		} else {
			result = getLocalFileObject(filePath);
		}

		return result;
	}

	/**
	 * {@link File}로부터 로컬 {@link FileObject}를 생성한다.
	 * 
	 * @param obj the java.io.File
	 * @return {@link FileObject}
	 * @exception IOException - {@link FileObject}를 생성할 수 없는 경우
	 */
	public static FileObject toFileObject(final File obj) throws IOException {
		// A relative File is first made absolute against the working directory.
		return getLocalFileObject(obj.getAbsolutePath());
	}

	public static boolean useCustomFileSystem() {
		return useCustomFileSystem;
	}
}
