/*
 * Stand-in for the ksoap2 library (org.ksoap2), written for this project's callers
 * (com.dortedex.acc.sitesync.autogen): only the members they use.
 */
package org.ksoap2.serialization;

import java.util.Vector;

/**
 * Name, namespace, declared type and value of one property (one child element).
 */
public class PropertyInfo {
    public static final Class<?> STRING_CLASS = String.class;
    public static final Class<?> INTEGER_CLASS = Integer.class;
    public static final Class<?> VECTOR_CLASS = Vector.class;

    /** Element name. */
    public String name;

    /** Element namespace; null is written as no namespace. */
    public String namespace;

    /** Declared type: a Class, or a "namespace^^name" string as the project's envelope reads it. */
    public Object type = Object.class;

    /** Read by the project's envelope; this stand-in always writes values inline. */
    public boolean multiRef;

    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
