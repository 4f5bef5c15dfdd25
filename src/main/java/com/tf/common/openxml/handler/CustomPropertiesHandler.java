/*
 * Parses a custom properties part into a new CT_CustomProperties through PartHandler's reading of
 * child text, which keys each value by the child element's local name.
 */
package com.tf.common.openxml.handler;

import com.tf.common.openxml.types.CT_CustomProperties;
import com.tf.io.CachedZipFile;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Reads the custom properties part (docProps/custom.xml).
 */
public class CustomPropertiesHandler extends PartHandler {

    public CT_CustomProperties read(CachedZipFile zipFile, String part) throws IOException, SAXException {
        return readProperties(zipFile, part, new CT_CustomProperties());
    }
}
