/*
 * Parses the package's content-type part into a CT_Types. Each Default element maps an extension
 * to a content type, and each Override element maps a part name to one. read builds a fresh
 * CT_Types before each parse, so every call returns a new one.
 */
package com.tf.common.openxml.handler;

import com.tf.common.openxml.types.CT_Types;
import com.tf.common.openxml.types.ST_ContentType;
import com.tf.io.CachedZipFile;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads [Content_Types].xml.
 */
public class ContentTypesHandler extends PartHandler {

    private CT_Types types;

    public CT_Types read(CachedZipFile zipFile) throws IOException, SAXException {
        types = new CT_Types();
        parse(zipFile, "[Content_Types].xml");
        return types;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Both element kinds carry their type in the same attribute.
        String type = attributes.getValue("ContentType");
        if (localName.equals("Default")) {
            types.addDefault(attributes.getValue("Extension"), new ST_ContentType(type));
        } else if (localName.equals("Override")) {
            types.addOverride(attributes.getValue("PartName"), new ST_ContentType(type));
        }
    }
}
