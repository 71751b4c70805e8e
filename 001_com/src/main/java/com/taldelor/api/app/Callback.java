/*
 * Reads string settings from the Properties or Bundle given at construction. getValue asks
 * whichever source is set and returns null for a missing key.
 */
package com.taldelor.api.app;

import android.os.Bundle;

import java.util.Properties;

/**
 * 配置读取，数据来源为Properties或Bundle
 */
public final class Callback extends Properties
{
    private Properties properties;
    private Bundle bundle;
    
    /**
     * Any other argument, including null, throws NullPointerException, so exactly one source is
     * ever set.
     */
    public Callback(Object object)
    {
        if (object instanceof Properties) 
        {
            properties  = (Properties) object; 
        }
        else if (object instanceof Bundle)
        {
            bundle = (Bundle) object;
        }
        else throw new NullPointerException();
    }
    
    public final String getValue(String key)
    {
    	if (properties != null)
    	{
    	    Object o = properties.get(key);
    	    if (o != null)
    	    {
    	        // Non-string Properties values come back as their toString text; a Bundle is read
    	        // with getString instead.
    	        return o.toString();
    	    }

    	    return null;
    	}
    	
    	if (bundle != null)
    	{
    	    return bundle.getString(key);
    	}
    	
    	return null;
    }
}
