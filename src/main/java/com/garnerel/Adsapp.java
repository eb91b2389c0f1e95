/*
 * Ad hooks for a Context; IsNoAds returns false and the other three methods do nothing.
 */
package com.garnerel;

import android.content.Context;

public class Adsapp {
	public void initAds(Context ctx) {
		
	}
	
    public boolean IsNoAds() {
    	return false;
    }
    
    public void checkToAds() {
    	
    }
	
	public void closeAds() {
		
	}
}
