/*
 * Wraps the result of a site-add SOAP call. The constructor walks a parsed SoapObject, takes the
 * property named AddSiteResult and has the envelope convert it to a SoapAddedSite. The index-based
 * methods expose that single field for ksoap2 serialization.
 */
package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

@SuppressWarnings("rawtypes")
public class SoapAddSiteResponse extends AttributeContainer implements KvmSerializable {
	
	public SoapAddedSite AddSiteResult;
	
    public SoapAddSiteResponse(){
    }
    
    public SoapAddSiteResponse(Object paramObj, SoapExtendedSoapSerializationEnvelope __envelope){
    	if(paramObj == null)return;
    	// Containers that are not SoapObjects leave AddSiteResult null, and a value that is not an
    	// AttributeContainer throws ClassCastException here.
    	AttributeContainer inObj=(AttributeContainer)paramObj;
    	if(inObj instanceof SoapObject){
    		SoapObject soapObject=(SoapObject)inObj;
    		int size = soapObject.getPropertyCount();
    		for (int i0=0;i0< size;i0++)
    		{
    			PropertyInfo info=soapObject.getPropertyInfo(i0);
    			Object obj = info.getValue();
                if (info.name.equals("AddSiteResult"))
                {
                    // Other property names are ignored; if AddSiteResult appears twice, the last
                    // one wins.
                    AddSiteResult = (SoapAddedSite) __envelope.get(obj,SoapAddedSite.class);
                }
    		}
    	}
    }

    @Override
    public Object getProperty(int arg0) {
    	if (arg0 == 0) return AddSiteResult;
    	return null;
    }

    @Override
    public int getPropertyCount() {
        // Must match the single index handled in getProperty and getPropertyInfo.
        return 1;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
        if(index == 0)
        {
            info.type = SoapAddedSite.class;
            info.name = "AddSiteResult";
            info.namespace= "http://www.dortedex.com/web/ws/InternetAccess/Sites";
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }
    
	
}
