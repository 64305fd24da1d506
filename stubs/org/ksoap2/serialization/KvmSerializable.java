/*
 * Stand-in for the ksoap2 library (org.ksoap2), written for this project's callers
 * (com.dortedex.acc.sitesync.autogen): only the members they use.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * A value written as a complex element: property i is written as a child element whose name,
 * namespace and declared type come from getPropertyInfo(i, ...) and whose value is getProperty(i).
 */
public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    /** Fills info (name, namespace, type) for property index; properties may be null. */
    @SuppressWarnings("rawtypes")
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
