/*
 * Parses a core properties part into a new CT_CoreProperties, keeping the text of each child of
 * the root element under that child's local name.
 */
package com.tf.common.openxml.handler;

import com.tf.common.openxml.types.CT_CoreProperties;
import com.tf.io.CachedZipFile;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Reads the core properties part (docProps/core.xml).
 */
public class CorePropertiesHandler extends PartHandler {

    public CT_CoreProperties read(CachedZipFile zipFile, String part) throws IOException, SAXException {
        return readProperties(zipFile, part, new CT_CoreProperties());
    }
}
