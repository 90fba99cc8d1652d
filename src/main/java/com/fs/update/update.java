/*
 * Exposes app-update operations to page script through the JavaScript bridge: reading the local
 * application info, comparing it with a remote fastsmart.json, and downloading either a new APK or
 * a zipped web bundle. Each bridged call that does network or file work runs on its own new thread
 * and reports back through JSCallBack objects built from callback names passed in by the script.
 * doUpdate dispatches on the same type field that checkUpdate adds, so a config returned by
 * checkUpdate, extended with callback names, can drive it. Both update paths clear the www folder
 * under the app's files dir and set the _newver flag in the exwStore preferences.
 */
package com.fs.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.webkit.JavascriptInterface;

import com.fs.AppActivity.AppActivity;
import com.fs.AppActivity.BasePlugin;
import com.fs.CallBack.JSCallBack;
import com.fs.FileUtils.FileUtils;

import java.io.File;

import org.json.JSONObject;

public class update extends BasePlugin {

    public update(AppActivity activity) {
        super(activity);
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getName(){
        return "update";
    }

    /**
     * Replies with the local info's application object as a JSON string, or the literal string
     * null if reading or parsing fails at any step.
     */
    @JavascriptInterface
    public void getVersion(String callback) {
        final JSCallBack call = new JSCallBack(callback);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = FileUtils.getLocalInfo(getActivity());
                    jsonObject= jsonObject.getJSONObject("application");
                    call.call(jsonObject.toString());
                } catch (Exception e) {
                    call.call("null");
                }
            }
        }).start();
    }

    /**
     * The remote file is always the base address plus /fastsmart.json, and a null or empty newurl
     * falls back to the local address.
     */
    @JavascriptInterface
    public void checkUpdate(String callback, final String newurl) {
        final JSCallBack call = new JSCallBack(callback);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //更新版本信息
                    JSONObject jsonObject = FileUtils.getLocalInfo(getActivity());
                    jsonObject= jsonObject.getJSONObject("application");

                    String address = newurl;
                    if(newurl==null||newurl.equals("")){
                        address = jsonObject.getString("address");
                    }
                    String json = FileUtils.getHttpText(address + "/fastsmart.json", "utf-8");
                    JSONObject d = new JSONObject(json);

                    JSONObject config = d.getJSONObject("application");
                    //程序检测
                    if (!jsonObject.getString("fastsmartVersion").equals(config.getString("fastsmartVersion"))) {
                        //apk
                        config.put("type", "apk");
                        call.call(config.toString());
                    } else if (!jsonObject.getString("version").equals(config.getString("version"))) {
                        //网页包更新
                        config.put("type", "html");
                        call.call(config.toString());
                    } else {
                        call.call("null");
                    }
                } catch (Exception e) {
                    // Any network or parse failure gives the same null reply as having no update.
                    call.call("null");
                }
            }
        }).start();
    }

    /**
     * Runs on the calling thread only long enough to parse options; any type other than apk goes
     * to the HTML path, and a parse error or missing type produces no callback.
     */
    @JavascriptInterface
    public void doUpdate(String options) {
        try {
            JSONObject json = new JSONObject(options);
            if (json.getString("type").equals("apk")) {
                updateApk(options);
            } else {
                updateHtml(options);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The update and error callbacks are optional; update is handed to the download and error
     * receives the exception message.
     */
    private void updateApk(final String options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSCallBack update = null;
                JSCallBack error = null;
                try {
                    JSONObject json = new JSONObject(options);
                    if (!json.isNull("update")) {
                        update = new JSCallBack(json.getString("update"));
                    }
                    if (!json.isNull("error")) {
                        error = new JSCallBack(json.getString("error"));
                    }
                    String url = json.getString("address") + "/update.apk";

                    // A present, non-null newurl replaces address as the base of /update.apk.
                    if(!json.isNull("newurl")){
                        url = json.getString("newurl") + "/update.apk";
                    }

                    File dest = Environment.getExternalStorageDirectory();
                    // On API 24 and later the APK is stored in the app's private files dir instead
                    // of external storage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        dest = getActivity().getFilesDir();
                    }
                    File path = new File(dest.getPath() + "/update.apk");

                    File dest1 = getActivity().getFilesDir();
                    File dir = new File(dest1.getPath() + "/www");
                    // The web bundle and the _newver flag are reset before the download starts, so
                    // they stay reset even if the download then fails.
                    FileUtils.RecursionDeleteFile(dir);

                    SharedPreferences shared = getActivity().getSharedPreferences("exwStore", Context.MODE_PRIVATE);
                    shared.edit().putBoolean("_newver", false).commit();

                    if (path.exists()) {
                        path.delete();
                    }
                    // reInstall is reached only after downFile returns without throwing.
                    FileUtils.downFile(url, path, update);
                    dest.listFiles();
                    getActivity().reInstall();
                }catch (Exception ex) {
                    if(error!=null){
                        error.call(ex.getMessage());
                    }
                }
            }
        }).start();
    }

    /**
     * Unlike updateApk, the old www folder is deleted only after the zip has downloaded, so a
     * failed download leaves the current pages in place.
     */
    private void updateHtml(final String options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSCallBack update = null;
                JSCallBack finish = null;
                JSCallBack error = null;
                try {
                    JSONObject json = new JSONObject(options);
                    if (!json.isNull("update")) {
                        update = new JSCallBack(json.getString("update"));
                    }
                    if (!json.isNull("finish")) {
                        finish = new JSCallBack(json.getString("finish"));
                    }
                    if (!json.isNull("error")) {
                        error = new JSCallBack(json.getString("error"));
                    }
                    String url = json.getString("address") + "/update.zip";

                    if(!json.isNull("newurl")){
                        url = json.getString("newurl") + "/update.zip";
                    }

                    File dest = getActivity().getFilesDir();
                    File path = new File(dest.getPath() + "/update.zip");
                    if (path.exists()) {
                        path.delete();
                    }
                    FileUtils.downFile(url, path, update);
                    File dir = new File(dest.getPath() + "/www");
                    FileUtils.RecursionDeleteFile(dir);
                    // Recreates the emptied folder that the archive is unpacked into.
                    dir.mkdirs();
                    //解压
                    unzip.upZipFile(new File(dest.getPath() + "/update.zip"), dir.getPath());
                    //刷新
                    SharedPreferences shared = getActivity().getSharedPreferences("exwStore", Context.MODE_PRIVATE);
                    // commit writes synchronously, so the flag is stored before finish is called.
                    shared.edit().putBoolean("_newver", true).commit();
                    //切换程序
                    if(finish!=null){
                        finish.call("null");
                    }
                }catch (Exception ex) {
                    if(error!=null){
                        error.call(ex.getMessage());
                    }
                }
            }
        }).start();
    }
}
