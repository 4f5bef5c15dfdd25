package com.tf.common.openxml.exceptions;

/**
 * Thrown when [Content_Types].xml gives a part no content type.
 */
public class MissingContentTypeException extends Exception {

    public MissingContentTypeException(String message) {
        super(message);
    }
}
