package com.tf.common.openxml.exceptions;

/**
 * Thrown when a part's content type is not the one the reader wants.
 */
public class InvalidContentTypeException extends Exception {

    public InvalidContentTypeException(String message) {
        super(message);
    }
}
