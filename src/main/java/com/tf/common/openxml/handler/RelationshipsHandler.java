/*
 * Parses a relationships part into a CT_Relationships and adds one CT_Relationship for each
 * Relationship element. The source part name is derived from the relationships part's own path.
 */
package com.tf.common.openxml.handler;

import com.tf.common.openxml.types.CT_Relationship;
import com.tf.common.openxml.types.CT_Relationships;
import com.tf.io.CachedZipFile;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a relationships part, e.g. "_rels/.rels" or "word/_rels/document.xml.rels".
 */
public class RelationshipsHandler extends PartHandler {

    private CT_Relationships rels;

    public CT_Relationships read(CachedZipFile zipFile, String part) throws IOException, SAXException {
        String name = part.startsWith("/") ? part.substring(1) : part;
        // "dir/_rels/name.rels" holds the relationships of "/dir/name"; "_rels/.rels" those of "/"
        int idx = name.lastIndexOf("_rels/");
        // E.g. "word/_rels/document.xml.rels" gives idx 5 and "/word/document.xml", and
        // "_rels/.rels" gives "/" + "" + "" = "/". A name without "_rels/" gives idx -1, and
        // substring then throws.
        rels = new CT_Relationships("/" + name.substring(0, idx) + name.substring(idx + 6, name.length() - 5));
        parse(zipFile, name);
        return rels;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
    throws SAXException {
        if (localName.equals("Relationship")) {
            try {
                rels.add(new CT_Relationship(attributes.getValue("Id"),
                        new URI(attributes.getValue("Type")), new URI(attributes.getValue("Target"))));
            } catch (URISyntaxException e) {
                // A malformed Type or Target ends the whole parse as a SAXException.
                throw new SAXException(e);
            }
        }
    }
}
