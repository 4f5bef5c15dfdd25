package com.tf.common.openxml.types;

import java.util.HashMap;

/**
 * The values of a properties part, kept as text by element (or property) name.
 */
public abstract class PropertiesPart {

    private final HashMap<String, String> values = new HashMap<String, String>();

    public void put(String name, String value) {
        values.put(name, value);
    }

    protected String get(String name) {
        return values.get(name);
    }

    protected Integer getInteger(String name) {
        try {
            return values.containsKey(name) ? Integer.valueOf(values.get(name)) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
