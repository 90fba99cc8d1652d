/*
 * Performs an HTTP request described by a URL and a JSON options string from JavaScript, in the
 * style of a jQuery ajax call. Ajax parses the options on a new thread and encodes the data object
 * as a form query. It then opens an HttpURLConnection with the chosen method, timeout and content
 * type, writes a body only for POST, and reads the whole response as UTF-8 text. A 200 response
 * goes to the success callback. Any other status, or any failure after the options parse, goes to
 * the error callback with the exception message.
 */
package com.fs.BasePlugin;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.fs.AppActivity.AppActivity;
import com.fs.AppActivity.BasePlugin;
import com.fs.CallBack.JSCallBack;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class ajax extends BasePlugin {

    class httpInfo {
        String url;
        String type;
        String data;
        String dataType;
        long outTime;
        
        JSCallBack success = null;
        JSCallBack error = null;
    }

    public ajax(AppActivity activity) {
        super(activity);
    }

    /**
     * Returns at once because the request runs on its own thread, so results reach JavaScript only
     * through the success and error callbacks. Each callback is named by a string and is skipped
     * when null.
     */
    @JavascriptInterface
    public void Ajax(final String u,final String options, final String success, final String error) {
          new Thread(new Runnable() {

                    @Override
                    public void run() {
                        String url = u;
                        JSONObject json = null;
                        HttpURLConnection con = null;
                        try {
                            Log.v("options",options);
                            json = new JSONObject(options);
                            JSONObject data = null;
                            if(!json.isNull("data")){
                                data = json.getJSONObject("data");
                            }
                            // Data keys are joined as key=value pairs in the order the JSONObject
                            // iterator yields them. Values are URL-encoded as UTF-8 and empty
                            // values are left bare, so {"q":"a b","p":""} becomes "q=a+b&p=".
                            String dataStr = "";
                            if(data != null){
                                Iterator<String> it = data.keys();
                                boolean first = true;
                                while(it.hasNext()){
                                    String key = it.next();
                                    if(!first){
                                        dataStr += "&";
                                   }
                                   first = false;
                                   dataStr += key + "=";
                                   String val = data.getString(key);
                                   if(val != null && !val.equals("")){
                                       dataStr += URLEncoder.encode(data.getString(key), "utf-8");
                                   }
                               }
                            }
                            String type = "GET";
                            if(!json.isNull("type")){
                                type = json.getString("type");
                            }
                            if(type.equalsIgnoreCase("GET") && !dataStr.equals("")){
                                url += "?" + dataStr;
                            }
                            URL address_url = new URL(url);
                            con = (HttpURLConnection) address_url.openConnection();
                            con.setRequestMethod(type.toUpperCase());
                            con.setUseCaches(false);
                            
                            // Timeout in milliseconds, 30000 unless the options give "timeout",
                            // applied to both connecting and reading.
                            int outTime = 30000;
                            if(!json.isNull("timeout")){
                                outTime = json.getInt("timeout");
                            }
                            con.setConnectTimeout(outTime);
                            con.setReadTimeout(outTime);
                            
                            con.setInstanceFollowRedirects( true );
                            con.setRequestProperty( "Accept", "*/*" );
                            con.setRequestProperty( "Connection", "Keep-Alive" );
                            con.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                            // Content-Type starts as text/html, or as form-urlencoded for POST,
                            // and a recognised dataType overrides it. An unrecognised dataType
                            // keeps the default.
                            String dataType = "text/html";
                            if(type.equalsIgnoreCase("POST")){
                                dataType = "application/x-www-form-urlencoded";
                            }
                            if(!json.isNull("dataType")){
                                String type2 =json.getString("dataType");
                                if( type2.equalsIgnoreCase("script")){
                                    dataType = "text/javascript, application/javascript, application/x-javascript";
                                }else if(type2.equalsIgnoreCase("json")){
                                    dataType = "application/json";
                                    // For json, the body switches from the form string to the data
                                    // object's JSON text, or to an empty string when there is no
                                    // data.
                                    dataStr = data == null ? "" : data.toString();
                                }else if(type2.equalsIgnoreCase("xml")){
                                    dataType = "application/xml, text/xml";
                                }else if(type2.equalsIgnoreCase("html")){
                                    dataType = "text/html";
                                }else if(type2.equalsIgnoreCase("text")){
                                    dataType = "text/plain";
                                }                                    
                            }
                            con.setRequestProperty("Content-Type",  dataType +"; charset=utf-8" );
                            // Only POST writes a body; GET and any other method send none, so the
                            // dataStr built above has no effect for them.
                            if(type.equalsIgnoreCase("GET")){
                                con.setDoInput( true );
                            }else if(type.equalsIgnoreCase("POST")){
                                con.setDoInput( true );
                                con.setDoOutput( true );
                                PrintWriter out = new PrintWriter(con.getOutputStream());
                                out.write(dataStr);
                                out.flush();
                                out.close();
                            }
                            // Only status 200 counts as success, not other 2xx codes. Any other
                            // code becomes an exception whose message is "error:" plus the code,
                            // such as "error:404", and the catch passes that message to the error
                            // callback.
                            if(con.getResponseCode() == 200){
                                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8") );
                                char[] buf = new char[1024];
                                int n;
                                StringBuffer sb = new StringBuffer();
                                // Reads the body in chunks of up to 1024 chars until read reports
                                // end of stream.
                                while ((n = in.read(buf)) > 0) {
                                    sb.append(buf, 0, n);
                                }
                                in.close();
                                if(success != null){
                                    JSCallBack scb = new JSCallBack(success);
                                    scb.call(sb.toString());
                                }
                                          
                            }else{
                                throw new Exception("error:"+con.getResponseCode());
                            }
                            
                        } catch (Exception e) {
                            // options could not be parsed: no error callback
                            if(json == null){
                                return;
                            }
                            if(error != null){
                                JSCallBack ecb = new JSCallBack(error);
                                ecb.call(e.getMessage());
                            }
                        } finally {
                                // con is still null if the failure came before openConnection; the
                                // NullPointerException from disconnect then lands in the empty
                                // catch.
                                try {
                                    con.disconnect();
                                    con = null;
                                } catch (Exception e) {
                                }
                            
                        }
 
                    }
                }).start();//线程开启
    }

    @Override
    public String getName() {
        return "ajax";
    }

    @Override
    public void destroy() {
        
    }
}
