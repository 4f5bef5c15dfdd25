package com.lordedor.drm;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection-based bridge to the DRM agent's handler class.
 */
public class DRMHandler {

    /**
     * One shared handler. Once creation has failed, failed stays true and getInstance returns null
     * without trying again.
     */
    protected static DRMHandler instance = null;
    protected static boolean failed = false;
    protected Class mTfDRMException = null;
    protected Method methodIsLoggedIn = null;
    protected Method methodIsAgentActivated = null;
    protected Method methodCreateDRMFile = null;
    protected Method methodApplyDRMFile = null;
    protected Method methodIsDRMFile = null;
    protected Method methodIsAgentInstalled = null;
    protected Method methodRunAgent = null;

    protected Object mTfDrmHandler;

    /**
     * Looks up the agent's methods like DRMFile does; the first missing one leaves it and all
     * later handles null.
     */
    protected DRMHandler(Object tfDrmHandlerSpi) {
        mTfDrmHandler = tfDrmHandlerSpi;
        try {
            Class c = mTfDrmHandler.getClass();
            methodIsLoggedIn = c.getMethod("isLoggedIn");
            methodIsAgentActivated = c.getMethod("isAgentActivated");
            methodCreateDRMFile = c.getMethod("createDRMFile", String.class);
            methodApplyDRMFile = c.getMethod("applyDRMFile", String.class, String.class);
            methodIsDRMFile = c.getMethod("isDRMFile", String.class);
            methodIsAgentInstalled = c.getMethod("isAgentInstalled", Context.class);
            // The lookup uses Integer, so the int request code passed to runAgent is boxed to
            // match.
            methodRunAgent = c.getMethod("runAgent", Activity.class, Integer.class);
            mTfDRMException = Class.forName("com.tf.common.drm.DRMException");
        } catch (NoSuchMethodException e) {
        } catch (ClassNotFoundException e) {
        }
    }

    public static DRMHandler getInstance(String tfDrmHandlerSpiClassName) {
        // This check outside the lock skips locking once an instance exists or creation has
        // failed.
        if (instance == null && !failed) {
            synchronized (DRMHandler.class) {
                // Checked again under the lock so that two callers racing here create only one
                // handler.
                if (instance == null) {
                    try {
                        // The class needs a public no-argument constructor. Any Throwable,
                        // including a missing class, marks the failure.
                        Object spi = Class.forName(tfDrmHandlerSpiClassName)
                                .newInstance();
                        instance = new DRMHandler(spi);
                    } catch (Throwable t) {
                        failed = true;
                    }
                }
            }
        }
        return instance;
    }
    
    /**
     * Uses the canonical path when it can be resolved, otherwise File.toString(), then strips any
     * scheme prefix.
     */
    private static String getNormalFilePath(File file) {
		String path;
		try {
			path = getNormalFilePath(file.getCanonicalPath());
		} catch (Exception e) {
			path = file.toString();
		}
		return path;
	}
	
	// Strips a "scheme://" or "scheme:" prefix from the path.
	private static String getNormalFilePath(String path) {
		try {
			int i = path.indexOf("://");
			if (i > -1) {
				path = path.substring(i + 3);
			} else {
				path = path.substring(path.indexOf(":") + 1);
			}
		} catch (Exception e) {
		}
		return path;
	}

    private class TFDRMHandlerWrapper {
        Object tfHandler;
        Class tfDRMException = null;
        Method methodCreateDRMFile = null;

        TFDRMHandlerWrapper(Object spi) {
            try {
                Class c = spi.getClass();
                methodCreateDRMFile = c.getMethod("createDRMFile", String.class);
                tfDRMException = Class.forName("com.tf.common.drm.DRMException");
            } catch (NoSuchMethodException e) {
            } catch (ClassNotFoundException e) {
            }
        }

        public Object createDRMFile(String filePath) {
            return invoke(methodCreateDRMFile, filePath);
        }
    }

    /**
     * Create a DRMFile instance for the specified file. (You should wrap whole
     * document editing with the try-catch(DRMException) block)
     * 
     * @param file
     *            The file may be a DRM protected file or a normal file.
     * @return a DRMFile instance for the specified file.
     */
    public DRMFile createDRMFile(File file) throws DRMException {
        // The File overload canonicalizes before the scheme prefix is stripped.
        Object tfDrmFile = invoke(methodCreateDRMFile, getNormalFilePath(file));
        return new DRMFile(tfDrmFile);
    }
    
    /**
     * Create a DRMFile instance for the specified file. (You should wrap whole
     * document editing with the try-catch(DRMException) block)
     * 
     * @param filePath
     *            The path of the file may be a DRM protected file or a normal
     *            file.
     * @return a DRMFile instance for the specified file.
     */
    public DRMFile createDRMFile(String filePath) throws DRMException {
        // A string path is only scheme-stripped and never canonicalized, unlike the File overload.
        Object tfDrmFile = invoke(methodCreateDRMFile, getNormalFilePath(filePath));
        return new DRMFile(tfDrmFile);
    }

    /**
     * Return whether user is logged in to DRM agent. A DRMException from the
     * agent yields false.
     * 
     * @return Return true in case of logged to user in to DRM agent.
     */
    public boolean isLoggedIn() {
        boolean result = false;
        try {
            Boolean res = (Boolean) invoke(methodIsLoggedIn);
            result = res != null && res.booleanValue();
        } catch (DRMException e) {
        }
        return result;
    }

    /**
     * Return whether the DRM agent is activated. A DRMException from the agent
     * yields false.
     * 
     * @return Return true in case of the DRM agent is activated.
     */
    public boolean isAgentActivated() {
        boolean result = false;
        try {
            Boolean res = (Boolean) invoke(methodIsAgentActivated);
            result = res != null && res.booleanValue();
        } catch (DRMException e) {
        }
        return result;
    }

    /**
     * Return whether the specified file is DRM file. A DRMException from the
     * agent yields false.
     * 
     * @param filePath
     *            the path for the file you want to know if it is DRM file or
     *            not.
     * @return Return true if the file of specified path is DRM file.
     */
    public boolean isDRMFile(String filePath) {
        boolean result = false;
        try {
            // Gets the same scheme stripping as createDRMFile(String).
            Boolean res = (Boolean) invoke(methodIsDRMFile, getNormalFilePath(filePath));
            result = res != null && res.booleanValue();
        } catch (DRMException e) {
        }
        return result;
    }

    /**
     * Apply a DRM header to a file through the DRM agent.
     * 
     * @param cipherFile
     *            File to which the header should be applied.
     * @param decryptedFile
     *            Header file passed to the DRM agent.
     * @throws DRMException
     *             Thrown when the DRM agent reports an error.
     */
    public void applyDRMFile(File cipherFile, File decryptedFile)
            throws DRMException {
        // Both files are normalized like createDRMFile(File): canonical path first, then scheme
        // prefix removed.
        invoke(methodApplyDRMFile, getNormalFilePath(cipherFile), getNormalFilePath(decryptedFile));
    }

    /**
     * Request the DRM agent to be started.
     * 
     * @param activity
     *            Caller to run this method. It is necessary to process the
     *            result of agent execution.
     * @param requestCode
     *            It will be a request code that is passed to
     *            Activity.startActivityForResult.
     */
    public void runAgent(Activity activity, int requestCode) {

        // A DRMException from the agent is ignored here and never reaches the caller.
        try {
            invoke(methodRunAgent, activity, requestCode);
        } catch (DRMException e) {
        }
    }

    /**
     * Return whether the DRM agent is installed.
     * 
     * @param context
     *            Context information including the package manager to check if
     *            the agent is installed.
     */
    public boolean isAgentInstalled(Context context) {
        boolean result = false;
        try {
            Boolean res = (Boolean) invoke(methodIsAgentInstalled, context);
            result = res != null && res.booleanValue();
        } catch (DRMException e) {
        }
        return result;
    }

    /**
     * Returns null when the handle is null or a caught reflective error occurs. Exceptions of the
     * agent's DRMException type, also when the method throws one, become DRMException.
     */
    private Object invoke(Method method, Object... args)
            throws DRMException {
        if (method != null) {
            try {
                return method.invoke(mTfDrmHandler, args);
            } catch (NullPointerException e) {
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
                if (mTfDRMException != null && mTfDRMException.isInstance(e.getCause()))
                    throw new DRMException(e.getCause());
            } catch (RuntimeException e) {
                if (mTfDRMException != null && mTfDRMException.isInstance(e))
                    throw new DRMException(e);
                else
                    throw e;
            }
        }
        return null;
    }

}
