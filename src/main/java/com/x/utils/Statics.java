/*
 * Passes an activity's resume and pause events straight to the mobstat StatService; Init accepts
 * an activity but does nothing.
 */
package com.x.utils;

import android.app.Activity;

import com.baidu.mobstat.StatService;

/**
 * Baidu statics
 *
 */
public class Statics {
    
    public static void Init(Activity activity) {}
    
    public static void onResume(Activity activity) {
        StatService.onResume(activity);
    }
    
    public static void onPause(Activity activity) {
        StatService.onPause(activity);
    }
    
}
