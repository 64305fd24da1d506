/*
 * A Vector of SoapInternetCamera that ksoap2 can read and write as a SOAP array. Parsing turns
 * each container child of a SoapObject into an element through the envelope. Serialization reports
 * the vector size as the property count and the same InternetCamera name and type for every index.
 */
package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Parse the array of internet camera and also set the invoking parameters of internet camera array.
 */
@SuppressWarnings("rawtypes")
public class SoapArrayOfInternetCamera extends Vector<SoapInternetCamera> implements KvmSerializable {

    public SoapArrayOfInternetCamera() {
    }

    /**
     * Parse the array of internet camera and also set the invoking parameters of internet camera array.
     */
    public SoapArrayOfInternetCamera(Object paramObj, SoapExtendedSoapSerializationEnvelope __envelope) {
        if (paramObj == null)
            return;

        // Any value that is not a SoapObject throws ClassCastException here, before any element is
        // read.
        SoapObject inObj1 = (SoapObject) paramObj;

        int size = inObj1.getPropertyCount();

        for (int i = 0; i < size; i++) {
            Object obj = inObj1.getProperty(i);
            // Only container children become elements; a list of four children where one is a
            // primitive yields three InternetCamera entries, in their original order.
            if (obj != null && obj instanceof AttributeContainer) {
                add((SoapInternetCamera) __envelope.get((AttributeContainer) inObj1.getProperty(i), SoapInternetCamera.class));
            }
        }
    }

    @Override
    public Object getProperty(int i) {
        // Null entries serialize as an explicit nil element, keeping positions intact; an
        // out-of-range index throws from Vector.get.
        return get(i) != null ? get(i) : SoapPrimitive.NullNilElement;
    }

    @Override
    public int getPropertyCount() {
        return this.size();
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        propertyInfo.name = "InternetCamera";
        propertyInfo.type = SoapInternetCamera.class;
        propertyInfo.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
    }

    @Override
    public void setProperty(int i, Object o) {

    }

}
