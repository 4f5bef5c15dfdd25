package com.tf.common.openxml.types;

/**
 * <Properties> of docProps/custom.xml.
 */
public class CT_CustomProperties extends PropertiesPart {
}
