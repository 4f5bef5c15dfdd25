/*
 * Serves as the base SAX handler for package parts. parse opens a zip entry and feeds it to a
 * namespace-aware parser with this object as the handler. Subclasses either override startElement
 * or call readProperties. The default callbacks track element depth: at depth 2, a child of the
 * root, they collect text, and on that child's end tag they store the text in the current
 * properties part under its local name.
 */
package com.tf.common.openxml.handler;

import com.tf.common.openxml.types.PropertiesPart;
import com.tf.io.CachedZipFile;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a part of a package with SAX; by default it keeps the text of each child of the root
 * element in a properties part.
 */
abstract class PartHandler extends DefaultHandler {

    /**
     * Nesting level of the open element; the root is 1.
     */
    private int depth;

    private String key;

    private final StringBuilder text = new StringBuilder();

    private PropertiesPart props;

    /**
     * @param    part    the part's zip entry name; a leading "/" is dropped
     */
    void parse(CachedZipFile zipFile, String part) throws IOException, SAXException {
        if (part.startsWith("/")) {
            part = part.substring(1);
        }
        InputStream in = zipFile.getInputStream(part);
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            // Namespace awareness is what makes the parser fill localName, which every subclass
            // matches on.
            factory.newSAXParser().parse(in, this);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        } finally {
            // Closed in finally so that a parse error does not leave the entry's stream open.
            in.close();
        }
    }

    <T extends PropertiesPart> T readProperties(CachedZipFile zipFile, String part, T props)
    throws IOException, SAXException {
        this.props = props;
        parse(zipFile, part);
        return props;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
    throws SAXException {
        // Text of deeper descendants also collects, because characters checks depth >= 2; e.g.
        // <a><b>x<c>y</c></b></a> stores "xy" under b.
        if (++depth == 2) {
            key = localName;
            text.setLength(0);
        }
    }

    public void characters(char[] ch, int start, int length) {
        if (depth >= 2) {
            text.append(ch, start, length);
        }
    }

    public void endElement(String uri, String localName, String qName) {
        // Subclasses that override startElement without calling it never raise depth to 2, so for
        // them props, which is null, is never touched.
        if (depth-- == 2) {
            props.put(key, text.toString().trim());
        }
    }
}
