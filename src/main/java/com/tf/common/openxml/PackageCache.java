package com.tf.common.openxml;

import com.tf.common.openxml.exceptions.InvalidContentTypeException;
import com.tf.common.openxml.exceptions.MissingContentTypeException;
import com.tf.common.openxml.types.CT_Relationship;
import com.tf.common.openxml.types.CT_Relationships;
import com.tf.common.openxml.types.CT_Types;
import com.tf.common.openxml.types.ST_ContentType;
import com.tf.io.CachedZipFile;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens the parts of a package, whose entries the zip file keeps in the document session.
 */
public class PackageCache {

    private final CachedZipFile zipFile;

    public PackageCache(CachedZipFile zipFile) {
        this.zipFile = zipFile;
    }

    /**
     * Opens the part a relationship targets.
     * @param    rels        the relationships holding rel
     * @param    rel         the relationship; its target is relative to the part holding rels
     * @param    types       the package's content types
     * @param    wantedType  the content type the part must have (null for any)
     * @return               the part's stream
     */
    public InputStream getInputStream(CT_Relationships rels, CT_Relationship rel, CT_Types types, ST_ContentType wantedType)
    throws IOException, InvalidContentTypeException, MissingContentTypeException, URISyntaxException {
        String partName = new URI(null, null, rels.getSourcePartName(), null).resolve(rel.getTarget()).getPath();
        ST_ContentType type = types.getContentType(partName);
        if (type == null) {
            throw new MissingContentTypeException(partName);
        }
        if (wantedType != null && !wantedType.equals(type)) {
            throw new InvalidContentTypeException(partName + ": " + type + ", not " + wantedType);
        }
        return zipFile.getInputStream(partName.substring(1));
    }
}
