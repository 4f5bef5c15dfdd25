package com.tf.common.openxml.types;

import java.net.URI;

/**
 * <Relationship> element
 */
public class CT_Relationship {

    private final String id;

    private final URI type;

    private final URI target;

    public CT_Relationship(String id, URI type, URI target) {
        this.id = id;
        this.type = type;
        this.target = target;
    }

    public String getId() {
        return id;
    }

    public URI getType() {
        return type;
    }

    /**
     * @return the target as written, relative to the part that holds the relationship
     */
    public URI getTarget() {
        return target;
    }
}
