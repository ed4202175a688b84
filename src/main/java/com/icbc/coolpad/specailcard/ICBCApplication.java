/*
 * Stores the running Application in a static field during onCreate, so getInstance returns null
 * before then, and reports its package name from R.string.test's resource package.
 */
package com.icbc.coolpad.specailcard;

import android.app.Application;

import com.icbc.android.R;

public class ICBCApplication extends Application

{

	private static ICBCApplication instance;
    
    public static ICBCApplication getInstance() {
            return instance;
    }
    
    @Override
    public String getPackageName() {
        return this.getResources().getResourcePackageName(R.string.test);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
    
}
