/*
 * Bridges JavaScript calls to a PluginListener that Java code sets through setListener. The action
 * method returns the listener's onJsAction result directly. The actionAsync method hands the
 * listener a JSCallBack built from the callback string, so the listener can answer later. Until a
 * listener is set, both methods only log "listener 未启用" and do nothing else.
 */
package com.fs.BasePlugin;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.fs.AppActivity.AppActivity;
import com.fs.AppActivity.BasePlugin;
import com.fs.CallBack.JSCallBack;
import com.fs.PluginManager.PluginListener;

/**
 * 操作调用
 */
public class ActionCall extends BasePlugin {

    private PluginListener listener = null;

    public ActionCall(AppActivity activity) {
        super(activity);
    }
    
    public void setListener(PluginListener listener) {
        this.listener = listener;
    }

    /**
     * 同步调用
     * @param actionName 操作名称
     * @param args 参数
     */
    @JavascriptInterface
    public String action(String actionName, String args) {
        // With no listener, the synchronous call returns null to JavaScript.
        if (listener == null) {
            Log.v("HENGINE", "listener 未启用");
            return null;
        } else {
            return listener.onJsAction(actionName, args);
        }
    }

    /**
     * 异步调用
     * @param actionName 操作名称
     * @param args 参数
     * @param callback 回调函数
     */
    @JavascriptInterface
    public void actionAsync(String actionName, String args, String callback) {
        if (listener == null) {
            Log.v("HENGINE", "listener 未启用");
        } else {
            listener.onJsAction(actionName, args,new JSCallBack(callback));
        }
    }

    @Override
    public String getName() {
        return "action";
    }

    @Override
    public void destroy() {
        
    }
}
