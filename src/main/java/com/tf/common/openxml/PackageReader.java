package com.tf.common.openxml;

import com.tf.common.openxml.exceptions.InvalidContentTypeException;
import com.tf.common.openxml.exceptions.MissingContentTypeException;
import com.tf.common.openxml.handler.ContentTypesHandler;
import com.tf.common.openxml.handler.CorePropertiesHandler;
import com.tf.common.openxml.handler.CustomPropertiesHandler;
import com.tf.common.openxml.handler.ExtendedPropertiesHandler;
import com.tf.common.openxml.handler.RelationshipsHandler;
import com.tf.common.openxml.types.CT_CoreProperties;
import com.tf.common.openxml.types.CT_CustomProperties;
import com.tf.common.openxml.types.CT_ExtendedProperties;
import com.tf.common.openxml.types.CT_Relationship;
import com.tf.common.openxml.types.CT_Relationships;
import com.tf.common.openxml.types.CT_Types;
import com.tf.common.openxml.types.ST_ContentType;
import com.tf.io.CachedZipFile;
import com.seltatec.io.DocumentSession;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.HashMap;

import org.xml.sax.SAXException;

/**
 * Reads the content types, relationships and document properties of an OPC package.
 */
public class PackageReader {

    private PackageCache mCache;

    /**
     * <cp:coreProperties> main element
     */
    private CT_CoreProperties coreProps;

    /**
     * <Properties> main element
     */
    private CT_ExtendedProperties extendedProps;

    /**
     * <Properties> main element
     */
    private CT_CustomProperties customProps;

    /**
     * <Types> main element
     */
    private CT_Types contentTypes;

    /**
     * relationships map 
     */
    private HashMap<String, CT_Relationships> relsMap;
    
    /**
     * Constructor
     */
    public PackageReader(CachedZipFile zipFile, DocumentSession session)
    throws FileNotFoundException, IOException, SAXException, URISyntaxException {
        mCache = new PackageCache(zipFile);
        
        // content types
        ContentTypesHandler ctHandler = new ContentTypesHandler();
        // Content types are read once here; every later part stream is checked against them
        // through getContentTypes().
        contentTypes = ctHandler.read(zipFile);
        
        // read the entire relationships of the package
        Enumeration<String> entries = zipFile.entries();
        relsMap = new HashMap<String, CT_Relationships>();
        
        while(entries.hasMoreElements()) {
            String name = entries.nextElement();
            // The name test ignores case, but the entry is stored under its original spelling, so
            // later lookups must match that spelling exactly.
            if (name.toLowerCase().contains("_rels/") && name.toLowerCase().endsWith(".rels")) {
                RelationshipsHandler handler = new RelationshipsHandler();
                relsMap.put(name, handler.read(zipFile, name));
            }
        }
        
        // read the core part
        CT_Relationship[] coreRels = relsMap.get("_rels/.rels").getByType(
                new URI("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties"));
        // Only the first relationship of this type is read; any further core-properties
        // relationships are ignored.
        if (coreRels != null && coreRels[0] != null) {
            // The target's path is handed to the handler as the zip entry name of the
            // core-properties part.
            String part = coreRels[0].getTarget().getPath();
            CorePropertiesHandler coreHandler = new CorePropertiesHandler();
            coreProps = coreHandler.read(zipFile, part);
        }
        
        // read the application part
        {
            String part;
            CT_Relationship[] props;
            
            // This resolves to the same "_rels/.rels" entry used for the core part just above.
            props = getPackageRelationships().getByType(
                    new URI("http://schemas.openxmlformats.org/officeDocument/2006/relationships/extended-properties"));
            // As with the core part, only the first relationship of this type is read, and the
            // field stays null when there is none.
            if (props != null && props[0] != null) {
                part = props[0].getTarget().getPath();
                ExtendedPropertiesHandler extendedHandler = new ExtendedPropertiesHandler();
                extendedProps = extendedHandler.read(zipFile, part);
            }
            
            props = getPackageRelationships().getByType(
                    new URI("http://schemas.openxmlformats.org/officeDocument/2006/relationships/custom-properties"));
            if (props != null && props[0] != null) {
                part = props[0].getTarget().getPath();
                CustomPropertiesHandler customHandler = new CustomPropertiesHandler();
                customProps = customHandler.read(zipFile, part);
            }
        }
    }

    public PackageCache getCache() {
        return mCache;
    }

    /**
     * @return the types
     */
    public CT_Types getContentTypes() {
        return contentTypes;
    }

    /**
     * @return      coreProps
     */
    public CT_CoreProperties getCoreProperties() {
        return coreProps;
    }

    public CT_CustomProperties getCustomProperties() {
        return customProps;
    }

    public CT_ExtendedProperties getExtendedProperties() {
        return extendedProps;
    }

    public CT_Relationships getPackageRelationships() {
        return getRelationships("/");
    }

    /**
     * Returns the stream of the part referred to by the relationship with the given id,
     * if that relationship has the wanted type
     * @param    rels        the relationships to search
     * @param    id          the relationship id
     * @return               the input stream (or null)
     */
    public InputStream getPartStreamByID(CT_Relationships rels, String id, URI wantedRelationshipType, ST_ContentType wantedPartType)
        throws IOException, InvalidContentTypeException, MissingContentTypeException, URISyntaxException {
     
        CT_Relationship rel = getRelationshipByID(rels, id);
        URI type = rel.getType();
        
        InputStream ret = null;
        // Null is returned when no wanted type is given or the relationship's type differs from
        // it.
        if (wantedRelationshipType != null && wantedRelationshipType.equals(type)) {
            ret = mCache.getInputStream(rels, rel, getContentTypes(), wantedPartType);
        }

        return ret;
    }

    /**
     * Returns the streams of the parts referred to by the relationships
     * of the wanted type
     * @param    rels        the relationships to search
     * @return               the input stream array (or null)
     */
    public InputStream[] getPartStreamByType(CT_Relationships rels, URI wantedRelationshipType, ST_ContentType wantedPartType) throws IOException, InvalidContentTypeException, MissingContentTypeException, URISyntaxException {
        CT_Relationship[] rel = getRelationshipByType(rels, wantedRelationshipType);
        
        // This stays null when no relationship of the wanted type exists, rather than becoming an
        // empty array.
        InputStream[] ret = null;
        if(rel != null){
            // One stream is opened per matching relationship, in the order getRelationshipByType
            // returns them.
            ret = new InputStream[rel.length];
            for(int i=0; i<ret.length; i++){
                ret[i] = mCache.getInputStream(rels, rel[i], getContentTypes(), wantedPartType);
            }
        }
        
        return ret;
    }

    /**
     * @param    rels        the relationship list
     * @param    id          the string relationship id
     * @return               the CT_Relationship whose id attribute matches the specified id
     *                       if no such exists, return null    
     */
    public CT_Relationship getRelationshipByID(CT_Relationships rels, String id) {
        return rels.getByID(id);
    }

    /**
     * @param    rels        the relationships list
     * @param    type        the relationship type URI
     * @return               the CT_Relationship array whose type attribute matches the specified type
     *                       if no such exists, return null 
     */
    public CT_Relationship[] getRelationshipByType(CT_Relationships rels, URI type) {        
        return rels.getByType(type);
    }

    /**
     * @param    partName    the string part name
     * @return               the CT_Relationships list for the specified part
     */
    public CT_Relationships getRelationships(String partName) {
        // remove a heading slash character
        if(partName.startsWith("/")){
            // Zip entry names carry no leading slash, so one is dropped here; "/" becomes "" and
            // so maps to the package-level "_rels/.rels".
            partName = partName.substring(1);
        }
        
        String rels = "";
        String namePart = partName;
        
        int idx = partName.lastIndexOf('/');
        if (idx >= 0) {
            // The folder keeps its trailing slash so that "_rels" is appended inside it.
            rels = partName.substring(0, idx) + '/';
            namePart = partName.substring(idx+1);
        }
        
        // The part name maps to its relationships entry in a "_rels" folder next to the part, e.g.
        // "/word/document.xml" gives "word/_rels/document.xml.rels" and "doc.xml" gives
        // "_rels/doc.xml.rels".
        rels += "_rels" + '/' + namePart + ".rels";
        
        // The lookup is case-sensitive against the exact entry names stored in the constructor,
        // and returns null when the part has no relationships entry.
        return relsMap.get(rels);
    }
}
