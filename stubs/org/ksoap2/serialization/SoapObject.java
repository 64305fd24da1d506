/*
 * Stand-in for the ksoap2 library (org.ksoap2), written for this project's callers
 * (com.dortedex.acc.sitesync.autogen): only the members they use.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A complex element: a namespace, a name and an ordered list of properties (child elements).
 * Requests are built from it, and the envelope parses every element with children into one.
 */
public class SoapObject extends AttributeContainer implements KvmSerializable {

    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    /** Appends a property; its value is info.getValue(). */
    public void addProperty(PropertyInfo info) {
        properties.add(info);
    }

    @Override
    public int getPropertyCount() {
        return properties.size();
    }

    /** The stored PropertyInfo at index (name, namespace and value). */
    public PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    @Override
    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    /** The value of the first property with this name, or null when there is none. */
    public Object getProperty(String name) {
        for (PropertyInfo info : properties) {
            if (name.equals(info.name)) {
                return info.getValue();
            }
        }
        return null;
    }

    public boolean hasProperty(String name) {
        for (PropertyInfo info : properties) {
            if (name.equals(info.name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setProperty(int index, Object value) {
        properties.get(index).setValue(value);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void getPropertyInfo(int index, Hashtable unused, PropertyInfo info) {
        PropertyInfo p = properties.get(index);
        info.name = p.name;
        info.namespace = p.namespace;
        info.type = p.type;
        info.multiRef = p.multiRef;
    }
}
