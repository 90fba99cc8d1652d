/*
 * Static helpers for the app's web content: loading the fastsmart.json config, reading text from
 * files, assets or HTTP, downloading and uploading files, and deleting directory trees. Downloads
 * and uploads report progress through a JSCallBack as the count of whole hundredths of the total
 * transferred. doUpload runs the upload on a new thread and hands the response body to a second
 * callback.
 */
package com.fs.FileUtils;

import android.content.Context;

import com.fs.CallBack.JSCallBack;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {

    public static JSONObject getLocalInfo(Context context) {
        JSONObject info;
        // The "_newver" flag in the "exwStore" preferences selects the copy under the app files
        // directory. Otherwise, or when that copy is missing or isn't a JSON object, the bundled
        // asset is used. The "path" entry then points at whichever www folder was read.
        boolean newVersion = context.getSharedPreferences("exwStore", Context.MODE_PRIVATE).getBoolean("_newver", false);
        File d = context.getFilesDir();
        File dest = new File(d.getPath() + "/www" + "/fastsmart.json");
        // getFileJSON runs only when the flag is set, and its result is assigned to info inside
        // the condition.
        if (!newVersion || (info = getFileJSON(dest.getPath(), "utf-8")) == null) {
            info = getAssetsJSON(context, "www/fastsmart.json", "utf-8");
            try {
                // If the asset is missing, info is null here, and the resulting
                // NullPointerException is not caught by this JSONException handler.
                info.getJSONObject("application").put("path", "file:///android_asset/www/");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject object = info.getJSONObject("application");
                object.put("path", "file:///" + d.getPath() + "/www" + "/");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * A missing file, unreadable text or invalid JSON all give null. Null text makes the
     * JSONObject constructor throw, which is caught.
     */
    public static JSONObject getFileJSON(String file, String charset) {
        JSONObject object = null;
        try {
            object = new JSONObject(getFileText(file, charset));
        } catch (Exception ex) {

        }
        return object;
    }

    public static JSONObject getAssetsJSON(Context context, String file, String charset) {
        JSONObject object = null;
        try {
            object = new JSONObject(getAssetsText(context, file, charset));
        } catch (Exception ex) {

        }
        return object;
    }

    /**
     * Reads the whole file one byte at a time into memory before decoding it with charset. Any
     * exception is printed and null is returned.
     */
    public static String getFileText(String file, String charset) {
        try {
            File fs = new File(file);
            InputStream in = new FileInputStream(fs);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (;;) {
                int c = in.read();
                if (c == -1) {
                    break;
                }
                out.write(c);
            }
            in.close();
            String s = new String(out.toByteArray(), charset);
            out.close();
            return s;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String getAssetsText(Context context, String file, String charset) {
        try {
            // The name is relative to the assets root, for example www/fastsmart.json.
            InputStream in = context.getAssets().open(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (;;) {
                int c = in.read();
                if (c == -1) {
                    break;
                }
                out.write(c);
            }
            in.close();
            String s = new String(out.toByteArray(), charset);
            out.close();
            return s;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Sends a GET with 30-second connect and read timeouts, follows redirects and decodes the body
     * with charset.
     */
    public static String getHttpText(String url, String charset) throws Exception {
        HttpURLConnection con = null;
        try {
            URL address_url = new URL(url);
            con = (HttpURLConnection) address_url.openConnection();
            con.setRequestMethod("GET");
            con.setUseCaches(false);
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            con.setInstanceFollowRedirects(true);
            con.setRequestProperty("Accept", "*/*");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
            con.setDoInput(true);
            // Only status 200 returns a body; other codes throw with the code in the message.
            if (con.getResponseCode() == 200) {
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), charset));
                StringBuffer sb = new StringBuffer();
                char[] buf = new char[1024];
                int n;
                // Collects the body in 1024-char chunks until the reader returns -1.
                while ((n = in.read(buf)) > 0) {
                    sb.append(buf, 0, n);
                }
                in.close();
                return sb.toString();
            } else {
                throw new Exception("error:" + con.getResponseCode());
            }
        } finally {
            try {
                // If the URL or openConnection throws, con is still null. The NullPointerException
                // from disconnect is swallowed, so the first exception propagates.
                con.disconnect();
            } catch (Exception ex) {
            }
        }
    }

    public static void downFile(String url, File path, JSCallBack update) throws Exception {
        HttpURLConnection con = null;
        try {
            URL address_url = new URL(url);
            con = (HttpURLConnection) address_url.openConnection();
            con.setRequestMethod("GET");
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            con.connect();
            if (con.getResponseCode() == 200) {
                // getContentLength is -1 when the length is unknown. seg is then clamped to 1, so
                // v equals the bytes read and can pass 100. Example: a 250000-byte file gives seg
                // 2500, and after 5000 bytes v is 2, reported as "2".
                int fileLength = con.getContentLength();
                int seg = fileLength / 100;
                if (seg < 1) {
                    seg = 1;
                }
                InputStream in = con.getInputStream();
                // An existing file at path is deleted only after a 200 response, so a failed
                // request leaves it in place.
                if (path.exists()) {
                    path.delete();
                }
                OutputStream out = new FileOutputStream(path);
                int c;
                int old = 0, offset = 0;
                byte[] buf = new byte[1024];
                while ((c = in.read(buf)) > 0) {
                    out.write(buf, 0, c);
                    offset += c;
                    int v = offset / seg;
                    // A call is made only when v changes, so there is at most one per hundredth,
                    // though one large read can skip values.
                    if (v != old) {
                        old = v;
                        if (update != null) {
                            update.call("" + v);
                        }
                    }
                }
                in.close();
                out.flush();
                out.close();
                // "100" is always sent at the end, even when the loop already reported 100.
                if (update != null) {
                    update.call("100");
                }
            } else {
                throw new Exception("error:" + con.getResponseCode());
            }
        } finally {
            try {
                con.disconnect();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns at once. result receives the response body, or "" when the upload fails, and it is
     * called without a null check.
     */
    public static void doUpload(final String url, final String path, final String fileName, final JSCallBack update, final JSCallBack result) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String r = uploadFile(url, path, fileName, update);
                    result.call(r);
                } catch (Exception ex) {
                    Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, ex);
                    result.call("");
                }

            }
        });
        thread.start();
    }

    public static String uploadFile(String u, String path, String fileName, JSCallBack update) throws Exception {
        String end = "\r\n";
        String hyphens = "--";
        try {
            String boundary = "DSAFY";
            URL url = new URL(u);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            // The boundary is fixed, and the body holds one part named file1 with the given file
            // name.
            con.setRequestProperty("Content-Type", "multipart/form-data;"
                    + "boundary=" + boundary);
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(hyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; "
                    + "name=\"file1\";filename=\"" + fileName + "\"" + end);
            ds.writeBytes(end);
            // path and fileName are joined as they stand, so path needs its trailing separator:
            // "/sdcard/" and "a.jpg" give "/sdcard/a.jpg".
            FileInputStream fStream = new FileInputStream(path + fileName);
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            int offset = 0;
            // available() is used as the file size for progress. seg is at least 1, so the
            // division never fails on small files.
            int len = fStream.available();
            int seg = len / 100;
            int v, old = 0;
            if (seg < 1) {
                seg = 1;
            }
            if (update != null) {
                // Progress starts with "0", then reports each new hundredth as in downFile.
                update.call("0");
            }
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
                offset += length;
                v = offset / seg;
                if (v != old) {
                    old = v;
                    if (update != null) {
                        update.call("" + v);
                    }
                }
            }
            ds.writeBytes(end);
            // The closing boundary gets the two trailing hyphens that end the multipart body.
            ds.writeBytes(hyphens + boundary + hyphens + end);
            fStream.close();
            ds.flush();
            // Asking for the input stream completes the request and waits for the response, which
            // is decoded as UTF-8 one char at a time.
            InputStreamReader is = new InputStreamReader(con.getInputStream(), "UTF-8");
            int ch;
            StringBuffer b = new StringBuffer();
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }
            System.out.println("上传成功");
            ds.close();
            return b.toString();
        } catch (Exception e) {
            System.out.println("上传失败" + e.getMessage());
        }
        return "";
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty one. A
     * path that is neither a file nor a directory is left alone, and a null listing just tries to
     * delete the directory.
     */
    public static void RecursionDeleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                RecursionDeleteFile(f);
            }
            file.delete();
        }
    }
}
