/*
 * Provides string getters over the stored text of core properties, each keyed by the local name of
 * a core.xml element. A getter returns null when the part lacks that element.
 */
package com.tf.common.openxml.types;

/**
 * <cp:coreProperties> of docProps/core.xml; dates are the W3CDTF text of the part.
 */
public class CT_CoreProperties extends PropertiesPart {

    /**
     * Keys are local names, so the namespace prefix of an element (dc:, cp:, dcterms:) plays no
     * part in the lookup.
     */
    public String getTitle() {
        return get("title");
    }

    public String getSubject() {
        return get("subject");
    }

    public String getCreator() {
        return get("creator");
    }

    public String getKeywords() {
        return get("keywords");
    }

    public String getDescription() {
        return get("description");
    }

    public String getLastModifiedBy() {
        return get("lastModifiedBy");
    }

    public String getCreated() {
        return get("created");
    }

    public String getVersion() {
        return get("version");
    }

    public String getCategory() {
        return get("category");
    }

    public String getLanguage() {
        return get("language");
    }

    public String getLastPrinted() {
        return get("lastPrinted");
    }
}
