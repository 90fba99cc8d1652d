/*
 * Keeps string key/value pairs in an in-memory HashMap held by this plugin instance, so entries
 * last only as long as the object and nothing is written to storage. JavaScript can put, get with
 * a default, remove, list keys and clear.
 */
package com.fs.BasePlugin;

import android.webkit.JavascriptInterface;

import com.fs.AppActivity.AppActivity;
import com.fs.AppActivity.BasePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * session 管理（应用退出后失效）
 */
public class session extends BasePlugin{
    
    private Map<String,String> sessions = new HashMap<String,String>();
    
    public session(AppActivity activity){
        super(activity);
    }
    
    /**
     * 添加
     * @param key
     * @param value 
     */
    @JavascriptInterface
    public void put(String key,String value){
        // Removing first has the same effect as a plain put: the new value replaces any old one.
        sessions.remove(key);
        sessions.put(key, value);
    }
    
    /**
     * 获取
     * @param key
     */
    @JavascriptInterface
    public String get(String key,String defaultStr){
        String ret = sessions.get(key);
        // A missing key, or a key stored with a null value, yields defaultStr.
        return ret != null? ret : defaultStr;
    }
    
    /**
     * 移除
     * @param key
     */
    @JavascriptInterface
    public String remove(String key){
        // Returns the removed value, or null when the key was absent.
        return sessions.remove(key);
    }
 
    /**
     * 获取所有key
     */
    @JavascriptInterface
    public String[] keys(){
        // Copies the key set into an array in HashMap iteration order, which is not insertion
        // order.
        Iterator<String> keys = sessions.keySet().iterator();
        List<String> list = new ArrayList<String>();
        while(keys.hasNext()){
            list.add(keys.next());
        }
        String[] ret = new String[list.size()];
        for(int r = 0; r < list.size(); r++){
            ret[r] = list.get(r);
        }
        return ret;
    }
    
    /**
     * 清空
     */
    @JavascriptInterface
    public void clear(){
        sessions.clear();
    }

    @Override
    public String getName() {
        return "session";
    }

    @Override
    public void destroy() {
        
    }
    
    
    
}
