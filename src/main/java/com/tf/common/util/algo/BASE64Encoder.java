/*
 * Encodes bytes as basic Base64 text with padding and no line breaks.
 */
package com.tf.common.util.algo;

import java.util.Base64;

/**
 * Base64 text of bytes.
 */
public class BASE64Encoder {

    public String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
