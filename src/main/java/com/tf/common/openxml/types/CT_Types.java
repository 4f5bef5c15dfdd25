package com.tf.common.openxml.types;

import java.util.HashMap;

/**
 * <Types> of [Content_Types].xml: Default content types by extension and Override ones by part name.
 */
public class CT_Types {

    private final HashMap<String, ST_ContentType> defaults = new HashMap<String, ST_ContentType>();

    private final HashMap<String, ST_ContentType> overrides = new HashMap<String, ST_ContentType>();

    public void addDefault(String extension, ST_ContentType type) {
        defaults.put(extension.toLowerCase(), type);
    }

    public void addOverride(String partName, ST_ContentType type) {
        overrides.put(partName.toLowerCase(), type);
    }

    /**
     * @param    partName    the part name, e.g. "/docProps/core.xml"
     * @return               the Override for the part, else the Default for its extension, else null
     */
    public ST_ContentType getContentType(String partName) {
        ST_ContentType type = overrides.get(partName.toLowerCase());
        if (type == null) {
            String name = partName.substring(partName.lastIndexOf('/') + 1);
            int dot = name.lastIndexOf('.');
            if (dot >= 0) {
                type = defaults.get(name.substring(dot + 1).toLowerCase());
            }
        }
        return type;
    }
}
