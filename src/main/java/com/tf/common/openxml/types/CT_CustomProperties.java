package com.tf.common.openxml.types;

/**
 * <Properties> of docProps/custom.xml: each property's value as text, by its name.
 */
public class CT_CustomProperties extends PropertiesPart {

    public String getProperty(String name) {
        return get(name);
    }
}
