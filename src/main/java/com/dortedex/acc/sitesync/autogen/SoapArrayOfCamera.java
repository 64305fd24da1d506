/*
 * A Vector of SoapCamera that ksoap2 can read and write as a SOAP array. The constructor converts
 * each container child of a parsed SoapObject into a SoapCamera. The index methods report one
 * property per element, all named Camera.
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
 * Parse the array of camera and also set the invoking parameters of camera array.
 */
@SuppressWarnings("rawtypes")
public class SoapArrayOfCamera extends Vector<SoapCamera> implements KvmSerializable {

    public SoapArrayOfCamera() {
    }

    /**
     * Parse the array of camera and also set the invoking parameters of camera array.
     */
    public SoapArrayOfCamera(Object paramObj, SoapExtendedSoapSerializationEnvelope __envelope) {
        if (paramObj == null)
            return;

        SoapObject inObj1 = (SoapObject) paramObj;

        int size = inObj1.getPropertyCount();

        for (int i = 0; i < size; i++) {
            Object obj = inObj1.getProperty(i);
            // Children that are null or not AttributeContainers, such as primitives, are skipped,
            // so three children with a primitive in the middle give a two-element array.
            if (obj != null && obj instanceof AttributeContainer) {
                add((SoapCamera) __envelope.get((AttributeContainer) inObj1.getProperty(i), SoapCamera.class));
            }
        }
    }

    @Override
    public Object getProperty(int arg0) {
        // A null element is written as a nil element instead of being left out; an index past size
        // throws from Vector.get.
        return get(arg0) != null ? get(arg0) : SoapPrimitive.NullNilElement;
    }

    @Override
    public int getPropertyCount() {
        return this.size();
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo) {
        propertyInfo.name = "Camera";
        propertyInfo.type = SoapCamera.class;
        propertyInfo.namespace = "http://www.dortedex.com/web/ws/InternetAccess/Sites";
    }

    @Override
    public void setProperty(int arg0, Object arg1) {

    }

}
