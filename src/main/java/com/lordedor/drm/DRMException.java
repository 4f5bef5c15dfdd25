package com.lordedor.drm;

@SuppressWarnings("serial")
public class DRMException extends RuntimeException {
    public DRMException(Throwable te) {
        super(te);
        // Reports the wrapped exception's stack trace instead of this constructor's frame.
        setStackTrace(te.getStackTrace());
    }
}
