/*
 * Labels HTTP content as unknown, text, binary or JSON, using integer codes 0 to 3.
 */
package com.utils.network;

public enum ExtHttpContentType {
	EXT_HTTP_UNKNOWN(0), 	//default
	EXT_HTTP_TEXT(1),
	EXT_HTTP_BINARY(2),
	EXT_HTTP_JSON(3);
	
	ExtHttpContentType(int nType) {
		this.m_nType = nType;
	}
    
    /**
     * Reverses getValue for each constant. Any other code maps to EXT_HTTP_UNKNOWN, the same
     * result as code 0.
     */
    public static ExtHttpContentType fromValue(int nValue) {  
        switch(nValue){    
	        case 0:    
	            return EXT_HTTP_UNKNOWN;    
	
	        case 1:    
	            return EXT_HTTP_TEXT;
	            
	        case 2:    
	        	return EXT_HTTP_BINARY;
	        	
	        case 3:
	        	return EXT_HTTP_JSON;
	    }  
        
        return EXT_HTTP_UNKNOWN;  
    }  
    
    public int getValue() {
        return m_nType;
    }
    
    private int m_nType = 0;
}
