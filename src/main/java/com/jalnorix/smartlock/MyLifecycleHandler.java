/*
 * Counts activity lifecycle callbacks in static fields to tell whether the app is visible, meaning
 * started exceeds stopped, or in the foreground, meaning resumed exceeds paused. Because the
 * counters are static, every instance and both static queries share them. Last_state belongs to
 * each instance and records the result after each resume or pause.
 */
package com.jalnorix.smartlock;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalnorix.sdk.config.LogDG;

public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    // Four separate counters; two counters incremented/decremented would work as well.
    private static int resumed;
    private static int paused;
    private static int started;
    private static int stopped;
    private  boolean Last_state=false;

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityStarted(Activity activity) {
        started++;
    }

    public void onActivityStopped(Activity activity) {
        stopped++;
        LogDG.w("test", "application is visible: " + (started > stopped));
    }

    public void onActivityResumed(Activity activity) {
        resumed++;
        // resumed was just raised, so after pairs of resume and pause, for example resumed 3 and
        // paused 2, this reports foreground.
        if (this.isApplicationInForeground()) 
        {
        	Last_state=false;
        	LogDG.e("MyLifecycleHandler", "前台运行.............");	
		}
        else
        {
        	Last_state=true;
        	LogDG.e("MyLifecycleHandler", "后台运行！！！！！！！！！！");
        }
        
    }

    public void onActivityPaused(Activity activity) {
        paused++;
        // When one activity gives way to another, the first pauses before the second resumes, so
        // for a moment resumed equals paused and the log reports background.
        LogDG.w("test", "application is in foreground: " + (resumed > paused));
        if (this.isApplicationInForeground()) 
        {
        	LogDG.e("MyLifecycleHandler", "前台运行.............");	
        	Last_state=false;
		}
        else
        {
        	LogDG.e("MyLifecycleHandler", "后台运行！！！！！！！！！！");
        	Last_state=true;
        }
    }

    public static boolean isApplicationVisible() {
        return started > stopped;
    }

    public static boolean isApplicationInForeground() {
        return resumed > paused;
    }
}
