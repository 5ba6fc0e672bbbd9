/*
 * Keeps one process-wide JYYLSDKShareInstants. The first init call creates it, and later init
 * calls keep that first instance. sharedInstance returns null until init has run.
 */
package com.jalnorix.sdk;

import android.content.Context;

/**
 * JalnoRixSDK
 */
public class JalnoRixSDK {

	private static JYYLSDKShareInstants shareInstants;
	
	/***
	 * 初始化 jyyl sdk
	 */
    public static void init(Context c,String appID,String appSecrite){
    	
    	// Only the first call creates the instance; the Context of any later call is not used.
    	if(shareInstants==null){
    		
    		shareInstants=new JYYLSDKShareInstants(c);
    	}
    }
	
	public static JYYLSDKShareInstants sharedInstance(){

		if(shareInstants!=null){
			
			return shareInstants;
		}else{
			
			return null;
		}
		
	}	
		
}
