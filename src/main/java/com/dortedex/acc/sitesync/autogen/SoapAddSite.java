/*
 * Carries the site name and camera list of a site-add SOAP request for ksoap2. The two-argument
 * constructor fills the fields from a parsed SoapObject. getPropertyCount, getProperty and
 * getPropertyInfo expose the same two fields by index when ksoap2 writes the object out. Index 0
 * is siteName and index 1 is cameras in all three methods, and they must stay aligned.
 */
package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

@SuppressWarnings("rawtypes")
public class SoapAddSite extends AttributeContainer implements KvmSerializable {
	
	public String siteName;

	/**
	 * Starts as an empty array, so an instance built with the no-argument constructor serializes
	 * an empty camera list rather than null.
	 */
	public SoapArrayOfCamera cameras = new SoapArrayOfCamera();
	
    public SoapAddSite(){
    }
    
    public SoapAddSite(Object paramObj, SoapExtendedSoapSerializationEnvelope __envelope){
    	if(paramObj == null)return;
    	// A value that is not an AttributeContainer fails this cast with ClassCastException; one
    	// that is, but is not a SoapObject, leaves both fields at their defaults.
    	AttributeContainer inObj=(AttributeContainer)paramObj;
    	if(inObj instanceof SoapObject){
    		SoapObject soapObject=(SoapObject)inObj;
    		int size = soapObject.getPropertyCount();
    		for (int i0=0;i0< size;i0++)
    		{
    			PropertyInfo info=soapObject.getPropertyInfo(i0);
    			Object obj = info.getValue();
                                            // Properties are matched by name, not position;
                                            // unknown names are skipped and a repeated name
                                            // overwrites the earlier value.
                                            if (info.name.equals("siteName"))
                    {
                                                    if(obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                                                    	 
                                                        SoapPrimitive j =(SoapPrimitive) obj;
                                                        if(j.toString() != null){
                                                        	siteName = j.toString();
                                                        }
                                                    }else if(obj!=null && obj instanceof String){
                                                    	siteName = (String) obj;                        
                                                    }
                        }
                                                else if (info.name.equals("cameras"))
                    {
                                                // Replaces the default array; a null value still
                                                // gives an empty array, because that constructor
                                                // returns early on null.
                                                this.cameras = new SoapArrayOfCamera(obj,__envelope);
                    }
    		}
    	}
    }
    
    @Override
    public Object getProperty(int arg0) {
        if(arg0==0)return siteName;
        if(arg0==1)return cameras;
    	return null;
    }
    
    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info) {
        if(i==0){
            info.type = PropertyInfo.STRING_CLASS;
                                        info.name = "siteName";
                                        info.namespace= "http://www.dortedex.com/web/ws/InternetAccess/Sites";
        }
        if(i==1){
            info.type = PropertyInfo.VECTOR_CLASS;
                                        info.name = "cameras";
                                        info.namespace= "http://www.dortedex.com/web/ws/InternetAccess/Sites";
        }
    }

    @Override
    public int getPropertyCount() {
        return 2;
    }

    @Override
    public void setProperty(int arg0, Object arg1) {
    }
	
}
