/*
 * Logging facade whose four methods have empty bodies, so every call discards its tag and message.
 */
package com.jalnorix.sdk.config;

public class LogDG {
	  public static  void d(String TAG,String msg){
     }
      public static void e(String TAG,String msg){
     }
       public static void i(String TAG,String msg){
     }
        public static void w(String TAG,String msg){
         }
}
