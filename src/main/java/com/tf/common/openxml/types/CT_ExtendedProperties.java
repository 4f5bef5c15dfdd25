/*
 * Provides getters over the stored text of app.xml elements. Text values come back as stored, and
 * counts go through getInteger, which gives null for text that is not a decimal int. ScaleCrop
 * comes back as a Boolean.
 */
package com.tf.common.openxml.types;

/**
 * <Properties> of docProps/app.xml; counts are null when the part has none.
 */
public class CT_ExtendedProperties extends PropertiesPart {

    public String getTemplate() {
        return get("Template");
    }

    public String getManager() {
        return get("Manager");
    }

    public String getCompany() {
        return get("Company");
    }

    /**
     * Values were trimmed when stored, so element text " 12 " reads as 12.
     */
    public Integer getPages() {
        return getInteger("Pages");
    }

    public Integer getWords() {
        return getInteger("Words");
    }

    public Integer getCharacters() {
        return getInteger("Characters");
    }

    public String getPresentationFormat() {
        return get("PresentationFormat");
    }

    public Integer getSlides() {
        return getInteger("Slides");
    }

    public Integer getNotes() {
        return getInteger("Notes");
    }

    public Integer getHiddenSlides() {
        return getInteger("HiddenSlides");
    }

    /**
     * The key is the element name MMClips, in that casing, because lookups are case-sensitive.
     */
    public Integer getMmClips() {
        return getInteger("MMClips");
    }

    public Boolean isScaleCrop() {
        String v = get("ScaleCrop");
        // Only "true" and "1" give TRUE, compared case-sensitively; any other present text, e.g.
        // "TRUE" or "yes", gives FALSE.
        return v == null ? null : Boolean.valueOf("true".equals(v) || "1".equals(v));
    }

    public Integer getCharactersWithSpaces() {
        return getInteger("CharactersWithSpaces");
    }

    public String getApplication() {
        return get("Application");
    }

    public String getAppVersion() {
        return get("AppVersion");
    }

    public Integer getDocSecurity() {
        return getInteger("DocSecurity");
    }
}
