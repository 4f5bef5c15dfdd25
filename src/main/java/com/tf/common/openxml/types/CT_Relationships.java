package com.tf.common.openxml.types;

import java.net.URI;
import java.util.ArrayList;

/**
 * <Relationships> of one relationships part
 */
public class CT_Relationships {

    private final String sourcePartName;

    private final ArrayList<CT_Relationship> list = new ArrayList<CT_Relationship>();

    /**
     * @param    sourcePartName  the part the relationships belong to, "/" for the package
     */
    public CT_Relationships(String sourcePartName) {
        this.sourcePartName = sourcePartName;
    }

    public String getSourcePartName() {
        return sourcePartName;
    }

    public void add(CT_Relationship rel) {
        list.add(rel);
    }

    public CT_Relationship getByID(String id) {
        for (CT_Relationship rel : list) {
            if (rel.getId().equals(id)) {
                return rel;
            }
        }
        return null;
    }

    /**
     * @return the relationships of the type in document order, or null if there is none
     */
    public CT_Relationship[] getByType(URI type) {
        ArrayList<CT_Relationship> found = new ArrayList<CT_Relationship>();
        for (CT_Relationship rel : list) {
            if (rel.getType().equals(type)) {
                found.add(rel);
            }
        }
        return found.isEmpty() ? null : found.toArray(new CT_Relationship[found.size()]);
    }
}
