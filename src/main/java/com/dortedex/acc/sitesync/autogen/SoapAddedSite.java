/*
 * Holds the Id and Version returned for an added site. The constructor copies them from a parsed
 * SoapObject by property name. It accepts either a SoapPrimitive, whose text is used, or an
 * already typed String or Integer. The index methods expose Id at 0 and Version at 1 for ksoap2.
 */
package com.dortedex.acc.sitesync.autogen;

import java.util.Hashtable;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

@SuppressWarnings("rawtypes")
public class SoapAddedSite extends AttributeContainer implements KvmSerializable {
	
	public String Id;
	
	/**
	 * Defaults to 0, so a response without a Version property, or with one of another type, yields
	 * version 0; a missing Id stays null.
	 */
	public Integer Version = 0;
	
    public SoapAddedSite(){
    }
    
    public SoapAddedSite(Object paramObj, SoapExtendedSoapSerializationEnvelope __envelope){
    	if(paramObj == null)return;
    	AttributeContainer inObj=(AttributeContainer)paramObj;
    	if(inObj instanceof SoapObject){
    		SoapObject soapObject=(SoapObject)inObj;
    		int size = soapObject.getPropertyCount();
    		for (int i0=0;i0< size;i0++)
    		{
    			PropertyInfo info=soapObject.getPropertyInfo(i0);
    			Object obj = info.getValue();
                if (info.name.equals("Id"))
                {
                    // Exact class comparison means a subclass of SoapPrimitive is not accepted
                    // here and falls through to the String check.
                    if(obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                        SoapPrimitive j =(SoapPrimitive) obj;
                        if(j.toString() != null){
                        	Id = j.toString();
                        }
                    }else if(obj!=null && obj instanceof String){
                    	Id = (String) obj;                        
                    }
                }
                else if (info.name.equals("Version"))
                {
                    if(obj!=null && obj.getClass().equals(SoapPrimitive.class)){
                        SoapPrimitive j =(SoapPrimitive) obj;
                        if(j.toString() != null){
                        	// Parses the text as a decimal int, so a primitive reading 7 gives
                        	// Version 7; non-numeric text makes parseInt throw
                        	// NumberFormatException out of the constructor.
                        	Version = Integer.parseInt(j.toString());
                        }
                    }else if(obj!=null && obj instanceof Integer){
                    	Version = (Integer) obj;                        
                    }
                }
    		}
    	}
    }
	
    @Override
    public Object getProperty(int arg0) {
    	if (arg0 == 0) return Id;
    	if (arg0 == 1) return Version;
    	return null;
    }

    @Override
    public int getPropertyCount() {
        // Bounds the indexes ksoap2 requests from getProperty and getPropertyInfo, which both
        // cover only 0 and 1.
        return 2;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, PropertyInfo info) {
        if(index == 0)
        {
            info.type = PropertyInfo.STRING_CLASS;
            info.name = "Id";
            info.namespace= "http://www.dortedex.com/web/ws/InternetAccess/Sites";
        }        
        if(index == 1)
        {
            info.type = PropertyInfo.INTEGER_CLASS;
            info.name = "Version";
            info.namespace= "http://www.dortedex.com/web/ws/InternetAccess/Sites";
        }
    }

    @Override
    public void setProperty(int index, Object value) {
    }
    
	
}
