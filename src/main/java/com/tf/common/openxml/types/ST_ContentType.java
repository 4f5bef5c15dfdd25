package com.tf.common.openxml.types;

/**
 * A content type (media type) of a part; compared without regard to case.
 */
public class ST_ContentType {

    private final String value;

    public ST_ContentType(String value) {
        this.value = value;
    }

    public boolean equals(Object o) {
        return o instanceof ST_ContentType && value.equalsIgnoreCase(((ST_ContentType) o).value);
    }

    public int hashCode() {
        return value.toLowerCase().hashCode();
    }

    public String toString() {
        return value;
    }
}
