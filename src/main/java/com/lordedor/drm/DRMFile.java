package com.lordedor.drm;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * DRMFile is a top level class to handle the properties concerning DRM of the
 * document file, like a handle. Instances of this class can be acquired by the
 * DRMHandler.createDRMFile method.
 */
public class DRMFile {
    /**
     * Each handle stays null if the agent class lacks that method, and invoke then returns null.
     */
    protected Method methodIsEditable = null;
    protected Method methodIsWritable = null;
    protected Method methodGetOpenCount = null;
    protected Method methodGetPrintCount = null;
    protected Method methodGetProperties = null;
    protected Method methodDecreasePrintCount = null;
    protected Method methodDecreaseOpenCount = null;
    protected Method methodDecryptTo = null;

    /**
     * The agent's file object; every public call is forwarded to it by reflection.
     */
    protected Object drmFile;
    protected Class tfDRMException = null;

    /**
     * Wraps the DRM agent's file object and looks up its methods by reflection. A null object,
     * which a failed agent call gives, throws DRMException.
     * Not meant to be called from outside this package.
     */
    DRMFile(Object sdrmFile) {
        drmFile = sdrmFile;

        // Lookups stop at the first missing method, so every later handle also stays null; no
        // error reaches the caller.
        try {
            Class c = drmFile.getClass();
            methodIsEditable = c.getMethod("isEditable");
            methodIsWritable = c.getMethod("isWritable");
            methodGetOpenCount = c.getMethod("getOpenCount");
            methodGetPrintCount = c.getMethod("getPrintCount");
            methodGetProperties = c.getMethod("getProperties");
            methodDecreasePrintCount = c.getMethod("decreasePrintCount");
            methodDecreaseOpenCount = c.getMethod("decreaseOpenCount");
            methodDecryptTo = c.getMethod("decryptTo", String.class);
            // The agent's exception type is resolved by name. If it cannot be loaded, invoke
            // rethrows runtime errors unwrapped.
            tfDRMException = Class.forName("com.tf.common.drm.DRMException");
        } catch (NoSuchMethodException e) {
        } catch (ClassNotFoundException e) {
        } catch (NullPointerException e) {
            throw new DRMException(e);
        }
    }

    /**
     * Returns null when the handle is null or the call ends in one of the reflective errors caught
     * below. An error of the agent's DRMException type thrown by the method becomes DRMException.
     */
    private Object invoke(Method method, Object... args) {
        if (method != null) {
            try {
                return method.invoke(drmFile, args);
            } catch (NullPointerException e) {
            } catch (IllegalAccessException e) {
            } catch (IllegalArgumentException e) {
            } catch (InvocationTargetException e) {
                if (tfDRMException != null && tfDRMException.isInstance(e.getCause()))
                    throw new DRMException(e.getCause());
            } catch (RuntimeException e) {
                // Only runtime exceptions of the agent's DRMException type are rewrapped; any
                // other runtime exception propagates as is.
                if (tfDRMException != null && tfDRMException.isInstance(e))
                    throw new DRMException(e);
                else
                    throw e;
            }
        }
        return null;
    }

    /**
     * Return whether this file is editable.
     * 
     * @return Returns false if the value could not be acquired.
     */
    public boolean isEditable() {
        Object res = invoke(methodIsEditable);
        return (res != null) ? (Boolean) res : false;
    }

    /**
     * Return whether this file is writable.
     * 
     * @return Returns false if the value could not be acquired.
     */
    public boolean isWritable() {
        Object res = invoke(methodIsWritable);
        return (res != null) ? (Boolean) res : false;
    }

    /**
     * Return the value of open count of the file from the file header.
     * 
     * @return Returns the value of open count of the file from the file header.
     * @throws DRMException
     *             Throws DRMException if the value of the open count failed to
     *             be acquired from the file header.
     */
    public int getOpenCount() {
        Object res = invoke(methodGetOpenCount);
        // Zero also stands for a count that could not be read, so it cannot be told apart from a
        // real zero.
        return (res != null) ? (Integer) res : 0;
    }

    /**
     * Return the value of print count of the file from the file header.
     * 
     * @return Returns the value of print count of the file from the file header
     * @throws DRMException
     *             Throws DRMException if the value of the print count failed to
     *             be acquired from the file header.
     */
    public int getPrintCount() {
        Object res = invoke(methodGetPrintCount);
        // As with the open count, zero may mean the value was unavailable.
        return (res != null) ? (Integer) res : 0;
    }

    /**
     * Return the properties informations for DRM of this file.
     * 
     * @return Returns the properties informations for DRM of this file.
     * @throws DRMException
     *             Throws DRMException if depending informations failed to be
     *             acquired from the file header.
     */
    public Object getProperties()
            throws DRMException {
        // Null when the lookup or the call failed.
        return invoke(methodGetProperties);
    }

    /** Decrease the print count. */
    public void decreasePrintCount() {
        // Does nothing when the agent class has no such method.
        invoke(methodDecreasePrintCount);
    }

    /** Decrease the open count. */
    public void decreaseOpenCount() {
        invoke(methodDecreaseOpenCount);
    }

    /**
     * Decrypt the document of this file to the path name appointed by the
     * argument decryptedPath.
     * 
     * @param decryptedPath
     *            Appoint the path name of the decrypted file.
     * @throws DRMException
     *             Throws DRMException if the DRM agent reports an error.
     */
    public void decryptTo(String decryptedPath) throws DRMException {
        invoke(methodDecryptTo, decryptedPath);
    }
}
