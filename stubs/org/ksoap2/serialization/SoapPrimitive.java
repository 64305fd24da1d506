/*
 * Stand-in for the ksoap2 library (org.ksoap2), written for this project's callers
 * (com.dortedex.acc.sitesync.autogen): only the members they use.
 */
package org.ksoap2.serialization;

/**
 * A parsed element that holds only text. toString() gives the text.
 */
public class SoapPrimitive {

    /** Returned by getProperty to leave the element out of the request. */
    public static final Object NullSkip = new Object();

    /** Returned by getProperty to write the element empty with xsi:null="true". */
    public static final Object NullNilElement = new Object();

    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }
}
