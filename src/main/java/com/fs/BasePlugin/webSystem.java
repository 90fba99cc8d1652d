/*
 * Exposes general app controls to JavaScript: logging, exiting, sending the app to the background,
 * loading scripts, page navigation, messaging between pages, reflection-based object creation and
 * method calls, SMS and file upload. Navigation and messaging methods forward to the AppActivity
 * returned by getActivity. open, redirect and closeAndRedirect first parse the options JSON. They
 * pass absolute http/https URLs unchanged and map any other URL through urlToFile.
 */
package com.fs.BasePlugin;

import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.fs.AppActivity.AppActivity;
import com.fs.AppActivity.BasePlugin;
import com.fs.CallBack.JSCallBack;
import com.fs.FileUtils.FileUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本功能扩展
 */
public class webSystem extends BasePlugin{
    
    public webSystem(AppActivity activity){
        super(activity);
    }
    
    /**
     * 日志输出
     * @param msg
     */
    @JavascriptInterface
    public final void Log(String msg){
        // Messages go to the Android log at verbose level under tag "FS".
        android.util.Log.v("FS",msg);
    }
    
    /**
     * 系统退出
     */
    @JavascriptInterface
    public final void exit()
    {
        // Terminates the whole process with status 0 rather than finishing the activity.
        System.exit(0);
    }
    
    /**
     * 运行至系统后台
     */
    @JavascriptInterface
    public final void runToBack()
    {
        // Starting the home screen with a new-task flag moves the app to the background without
        // closing it.
        Intent i = new Intent(Intent.ACTION_MAIN);   
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
        i.addCategory(Intent.CATEGORY_HOME);   
        getActivity().startActivity(i);
    }

    /**
     * 加载js文件
     * @param file
     */
    @JavascriptInterface
    public final void loadJS(String file)
    {
        getActivity().loadJS(file);
    }
    
    /**
     * 打开新业务页面
     * @param url
     * @param options 
     */
    @JavascriptInterface
    public final void open(String url,String options)
    {
        
        // Invalid options JSON is logged at SEVERE and no page is opened.
        try {
            JSONObject opt = new JSONObject(options);
            if(url.startsWith("http://") || url.startsWith("https://")){
                getActivity().open(url , opt,0);
            }
            else {
                String u = url;
                if(u.startsWith(".")){
                }
                u = u.substring(1);
                if(u.startsWith("/")){
                    u = u.substring(1);
                }
                getActivity().open(getActivity().urlToFile(url),opt,0);
            }
        } catch (JSONException ex) {
            Logger.getLogger(webSystem.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * 重新加载
     */
    @JavascriptInterface
    public final void reload()
    {
        getActivity().reload();
    }
    
    /**
     * 重定向
     * @param url
     * @param options 
     */
    @JavascriptInterface
    public final void redirect(String url,String options)
    {
        try {
            // As in open, a bad options string is only logged and no redirect happens.
            JSONObject opt = new JSONObject(options);
            if(url.startsWith("http://") || url.startsWith("https://")){
                getActivity().redirect(url , opt);
            }
            else {
                String u = url;
                if(u.startsWith(".")){
                }
                u = u.substring(1);
                if(u.startsWith("/")){
                    u = u.substring(1);
                }
                getActivity().redirect(getActivity().urlToFile(url),opt);
            }
        } catch (JSONException ex) {
            Logger.getLogger(webSystem.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * 关闭当前页面，然后重定向
     * @param url
     * @param options 
     */
    @JavascriptInterface
    public final void closeAndRedirect(String url,String options)
    {
        try {
            // A bad options string is logged, and neither closing nor redirecting happens.
            JSONObject opt = new JSONObject(options);
            if(url.startsWith("http://") || url.startsWith("https://")){
                getActivity().closeAndRedirect(url , opt);
            }
            else {
                String u = url;
                if(u.startsWith(".")){
                }
                u = u.substring(1);
                if(u.startsWith("/")){
                    u = u.substring(1);
                }
                getActivity().closeAndRedirect(getActivity().urlToFile(url),opt);
            }
        } catch (JSONException ex) {
            Logger.getLogger(webSystem.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * 关闭当前窗口
     */
    @JavascriptInterface
    public final void close()
    {
        getActivity().closeCurrentView();
    }
    
    /**
     * 重启应用
     */
    @JavascriptInterface
    public final void reStartApp()
    {
        getActivity().reStart();
    }
    
    /**
     * 获取当前窗口ID
     */
    @JavascriptInterface
    public final String getID(){
        return getActivity().getID();
    }
    
    /**
     * 发送消息给指定页面
     * @param id 页面ID
     * @param event 事件
     * @param msg 消息
     */
    @JavascriptInterface
    public final void sendMsgTo(String id ,String event, String msg){
        // The id is a page ID of the kind getID returns for that page.
        getActivity().sendMsgTo(id,event, msg);
    }
    
    /**
     * 广播消息
     * @param event 事件
     * @param msg 消息
     */
    @JavascriptInterface
    public final void sendMsg(String event,String msg){
        getActivity().sendMsg(event ,msg);
    }
    
    /**
     * 加载类
     * @param classname
     */
    @JavascriptInterface
    public final Object loadClass(String classname){
        // Needs a class with an accessible no-argument constructor; a missing class or any failure
        // to instantiate returns null.
        Object o =null;
        try {
            o = Class.forName(classname).newInstance();
        } catch (Exception e) {
        }
        return o;
    }
    
    /**
     * 调用类的方法
     * @param cls
     * @param fun
     * @param args
     */
    @JavascriptInterface
    public final Object doInvoke(Object cls, String fun, Object... args) {
        Object o =null;
        // getMethods lists the public methods, inherited ones included, in no fixed order.
        Method[] mes = cls.getClass().getMethods();
        try {
            
            for(Method me : mes){
                // The first method whose name matches is invoked with args as given, whatever its
                // parameter list. A mismatch throws, is swallowed and yields null, and void
                // methods also yield null.
                if(me.getName().equals(fun)){
                    Class rettype = me.getReturnType();
                    if(rettype == null){
                        me.invoke(cls, (Object[])args);
                    }else{
                        o = me.invoke(cls, (Object[])args);
                    }
                    return o;
                }
            }
            // Reached only when no public method has the requested name.
            Log.v("EXW",fun + " not found!");
        } catch (Exception e) {
        }
        return o;
    }
    
    /**
     * 发送短信
     * @param phone
     * @param text 
     */
    @JavascriptInterface
    public void sendSMS(String phone,String text){
        SmsManager manager = SmsManager.getDefault();
	ArrayList<String> list = manager.divideMessage(text); //因为一条短信有字数限制，因此要将长短信拆分
	for(String t : list){
            // Each part goes out as its own text message, and the null intents mean no notice of
            // sending or delivery comes back.
            manager.sendTextMessage(phone, null, t, null, null);
	}
    }
    
    
    /**
     * 上传
     * @param url
     * @param path
     * @param fileName
     * @param update
     * @param result 
     */
    @JavascriptInterface
    public void upload(String url,String path,String fileName,String update,String result){
        // update and result are callback names. Both are wrapped and handed to FileUtils.doUpload
        // along with the target URL, local path and file name.
        JSCallBack up = new JSCallBack(update);
        JSCallBack r = new JSCallBack(result);
        FileUtils.doUpload(url,path,fileName,up,r);
    }

    @Override
    public String getName() {
        return "appSystem";
    }

    @Override
    public void destroy() {
        
    }
    
}
