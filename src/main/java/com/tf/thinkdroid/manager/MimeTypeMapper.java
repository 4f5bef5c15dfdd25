/*
 * Looks up the MIME type through the common util mapper and, only when that gives null, falls back
 * to fixed types for "hwt" and "wmf"; any other unknown extension returns null.
 */
package com.tf.thinkdroid.manager;

public class MimeTypeMapper {
    public static String getMimeTypeFromExtension(String extension) {
        String mimetype = com.tf.thinkdroid.common.util.MimeTypeMapper.getMimeTypeFromExtension(extension);
        if (mimetype == null) {
            if (extension.equals("hwt")) {
                mimetype = "application/vnd.lordedor.hwt";
            } else if (extension.equals("wmf")) {
                mimetype = "image/wmf";
            }
        }
        return mimetype;
    }
}
