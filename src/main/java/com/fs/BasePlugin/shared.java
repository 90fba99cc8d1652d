/*
 * Stores strings persistently in a private SharedPreferences file named "exwStore" by default, or
 * by a caller-chosen name. It exposes get with a default, put and remove to JavaScript.
 */
package com.fs.BasePlugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.fs.AppActivity.AppActivity;
import com.fs.AppActivity.BasePlugin;

public class shared extends BasePlugin{
    private SharedPreferences shared;
    
    public shared(AppActivity activity){
        super(activity);
        shared = activity.getSharedPreferences("exwStore",Context.MODE_PRIVATE);
    }
    
    public shared(AppActivity activity,String name){
        super(activity);
        shared = activity.getSharedPreferences(name,Context.MODE_PRIVATE);
    }
    
    @JavascriptInterface
    public String get(String key,String def)
    {
        return shared.getString(key, def);
    }
    
    @JavascriptInterface
    public void put(String key,String value)
    {
        // commit writes synchronously before returning, but its success flag is discarded, so
        // callers get no failure signal.
        shared.edit().putString(key, value).commit();
    }
    
    @JavascriptInterface
    public void remove(String key)
    {
        shared.edit().remove(key).commit();
    }

    @Override
    public String getName() {
        return "store";
    }

    @Override
    public void destroy() {
        
    }
}
