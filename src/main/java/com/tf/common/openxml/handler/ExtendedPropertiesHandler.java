/*
 * Parses an extended properties part into a new CT_ExtendedProperties, keeping the trimmed text of
 * each child of the root element under that child's local name.
 */
package com.tf.common.openxml.handler;

import com.tf.common.openxml.types.CT_ExtendedProperties;
import com.tf.io.CachedZipFile;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Reads the extended (application) properties part (docProps/app.xml).
 */
public class ExtendedPropertiesHandler extends PartHandler {

    public CT_ExtendedProperties read(CachedZipFile zipFile, String part) throws IOException, SAXException {
        return readProperties(zipFile, part, new CT_ExtendedProperties());
    }
}
