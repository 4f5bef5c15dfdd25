package com.tf.common.openxml.handler;

import com.tf.common.openxml.types.CT_CustomProperties;
import com.tf.io.CachedZipFile;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the custom properties part (docProps/custom.xml); each <property> is kept by its name.
 */
public class CustomPropertiesHandler extends PartHandler {

    public CT_CustomProperties read(CachedZipFile zipFile, String part) throws IOException, SAXException {
        return readProperties(zipFile, part, new CT_CustomProperties());
    }

    protected String keyOf(String localName, Attributes attributes) {
        return attributes.getValue("name");
    }
}
