package com.tf.common.drm;

/** Stands in for the DRM agent's exception, which DRMHandler and DRMFile look up by this name. */
@SuppressWarnings("serial")
public class DRMException extends RuntimeException {
}
