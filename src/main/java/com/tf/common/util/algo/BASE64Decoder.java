/*
 * Decodes Base64 with the MIME decoder, which skips line breaks and other characters outside the
 * alphabet, and reports bad input as IOException.
 */
package com.tf.common.util.algo;

import java.io.IOException;
import java.util.Base64;

/**
 * Bytes of Base64 text.
 */
public class BASE64Decoder {

    public byte[] decodeBuffer(String text) throws IOException {
        try {
            return Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
