package com.tf.ole2;

import com.seltatec.ole.PropertySet;

import java.io.InputStream;

import org.apache.poi.hpsf.Property;
import org.apache.poi.hpsf.PropertySetFactory;

/**
 * Keeps a property set record
 */
public class PoiPropertySet extends PropertySet {

    /**
     * All properties of the set; null if the set could not be read
     */
    private Property[] props = null;

    /**
     * Creates a property set from an inputs stream
     * @param inStream the stream
     */
    @SuppressWarnings("deprecation")
    public PoiPropertySet(InputStream inStream) {

        try {
        	props = PropertySetFactory.create(inStream).getProperties();
        } catch (Exception ex) {
			ex.printStackTrace();
		}
    }

    /**
     * Gets the property with the specified id
     * @param inId the property id
     * @return the property value, or null if there is none
     */
    public Object getProperty(int inId) {

    	Object obj = null;
        /* Only search if the properties were read. */
        if (props != null) {
            for (int i=0; i < props.length; i++) {
            	Property property = props[i];
            	if (property.getID() == inId) {
            		return property.getValue();
            	}
            }
        }
        /* No property with this id. */
        return obj;
    }
}
