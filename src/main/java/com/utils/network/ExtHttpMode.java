/*
 * Two HTTP modes, normal and download, with integer codes 0 and 1.
 */
package com.utils.network;

public enum ExtHttpMode {
	EXT_HTTP_MODE_NORMAL(0), 	//default
	EXT_HTTP_MODE_DOWNLOAD(1);
	
	ExtHttpMode(int nType) {
		this.m_nType = nType;
	}
    
    /**
     * Any code other than 1 gives EXT_HTTP_MODE_NORMAL, so unknown codes fall back to the default.
     */
    public static ExtHttpMode fromValue(int nValue) {  
        switch(nValue){    
	        case 0:    
	            return EXT_HTTP_MODE_NORMAL;    
	
	        case 1:    
	            return EXT_HTTP_MODE_DOWNLOAD;
	    }  
        
        return EXT_HTTP_MODE_NORMAL;  
    }  
    
    public int getValue() {
        return m_nType;
    }
    
    private int m_nType = 0;
}
