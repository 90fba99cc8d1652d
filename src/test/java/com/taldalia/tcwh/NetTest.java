/*
 * Tests the app's network plugins against a small HTTP server on a loopback port. It covers
 * multipart upload, ajax GET and POST with form and JSON bodies plus error reporting, and version
 * lookup. It also checks update decisions between an app and a page update, and downloading and
 * applying either kind. The server answers from the served map and logs each request, so tests put
 * bodies in first and then check both the script callbacks the window sees and what was sent.
 */
package com.taldalia.tcwh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fs.AppActivity.AppWebView;
import com.fs.BasePlugin.ajax;
import com.fs.BasePlugin.webSystem;
import com.fs.FileUtils.FileUtils;
import com.fs.update.update;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 8, 12, 15, 16 and 17 against a server on this machine: upload, ajax and update. */
public class NetTest extends AppTestBase {

    HttpServer server;
    String base;
    /** Path to the body served there; other paths answer 404. */
    final Map<String, byte[]> served = new HashMap<>();
    /** "METHOD uri Content-Type body" of each request. */
    final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            // Requests are recorded on the server's thread, which is why the list is copy-on-write
            // and can be read from the test thread.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // A missing body answers 404 with length -1, which means no response body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    void serveText(String path, String text) {
        served.put(path, text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void uploadPostsTheFileAsMultipart() throws Exception {
        File file = new File(app.getFilesDir(), "a.txt");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write("file body".getBytes(StandardCharsets.UTF_8));
        }
        serveText("/up", "stored 已存");
        webSystem sys = plugin("appSystem");
        AppWebView view = app.getCurrentWebView();
        // The folder goes with a trailing slash and the file name separately; the last two
        // arguments name script functions for progress and completion.
        sys.upload(base + "/up", app.getFilesDir() + "/", "a.txt", "onProgress", "onDone");
        // The upload runs off the main thread, so the test polls for the completion callback,
        // which gets the server's reply, non-ASCII text included.
        assertEquals("onDone(\"stored 已存\");", awaitScript(view, "onDone"));
        String request = requests.get(0);
        // The body uses the fixed boundary DSAFY: each part opens with --DSAFY and the whole ends
        // with --DSAFY--.
        assertTrue(request, request.startsWith("POST /up multipart/form-data;boundary=DSAFY --DSAFY"));
        assertTrue(request, request.contains("filename=\"a.txt\"\r\n\r\nfile body\r\n--DSAFY--"));

        // A missing file calls the failure callback with no argument.
        sys.upload(base + "/up", app.getFilesDir() + "/", "missing.txt", null, "onFail");
        assertEquals("onFail();", awaitScript(view, "onFail"));
    }

    @Test
    public void ajaxSendsGetPostAndJsonAndReportsErrors() throws Exception {
        serveText("/api", "{\"ok\":1}");
        ajax http = plugin("ajax");
        AppWebView view = app.getCurrentWebView();
        // Options are loose JSON with unquoted keys; with no type the request is a GET with data
        // in the query string, spaces as +.
        http.Ajax(base + "/api", "{data:{q:'a b',n:1},timeout:5000}", "onGet", "onErr");
        assertEquals("onGet(\"{\\\"ok\\\":1}\");", awaitScript(view, "onGet"));
        http.Ajax(base + "/api", "{type:'POST',data:{q:'a b'}}", "onPost", "onErr");
        awaitScript(view, "onPost");
        // dataType json sends data as a JSON body rather than as form fields.
        http.Ajax(base + "/api", "{type:'POST',dataType:'json',data:{q:'a'}}", "onJson", "onErr");
        awaitScript(view, "onJson");
        http.Ajax(base + "/none", "{}", "onGet", "onErr");
        // An HTTP error reaches the error callback as error:404.
        assertEquals("onErr(\"error:404\");", awaitScript(view, "onErr"));
        serveText("/lines", "line 1\nline 2");
        http.Ajax(base + "/lines", "{type:'POST',dataType:'json'}", "onLines", "onErr");
        // A newline in the reply is escaped as \n inside the callback's string argument.
        assertEquals("onLines(\"line 1\\nline 2\");", awaitScript(view, "onLines"));

        // The order of the data map isn't fixed, so either parameter order passes; the GET carries
        // a text/html content type and no body.
        assertTrue(requests.get(0), requests.get(0).matches("GET /api\\?(q=a\\+b&n=1|n=1&q=a\\+b) text/html; charset=utf-8 "));
        assertEquals("POST /api application/x-www-form-urlencoded; charset=utf-8 q=a+b", requests.get(1));
        assertEquals("POST /api application/json; charset=utf-8 {\"q\":\"a\"}", requests.get(2));
        // Index 4, because index 3 is the 404 request; with no data the JSON POST has an empty
        // body.
        assertEquals("POST /lines application/json; charset=utf-8 ", requests.get(4));
    }

    @Test
    public void getVersionAndCheckUpdate() throws Exception {
        update up = plugin("update");
        AppWebView view = app.getCurrentWebView();
        up.getVersion("onVersion");
        String version = awaitScript(view, "onVersion");
        assertTrue(version, version.contains("\\\"version\\\":\\\"1.0.0\\\""));

        // Each row holds the server's fastsmartVersion, the server's version and the expected
        // update type, checked against the app's 1.0.0: fastsmartVersion 2.0 gives apk, version
        // 1.0.1 alone gives html, and neither gives null.
        String[][] cases = {{"2.0", "1.0.0", "apk"}, {"1.0", "1.0.1", "html"}, {"1.0", "1.0.0", null}};
        for (String[] c : cases) {
            serveText("/fastsmart.json", "{\"application\":{\"fastsmartVersion\":\"" + c[0]
                    + "\",\"version\":\"" + c[1] + "\"}}");
            // Callback names differ per case so that awaitScript can't match an earlier answer.
            up.checkUpdate("onCheck" + c[1] + c[0], base);
            String answer = awaitScript(view, "onCheck" + c[1] + c[0]);
            if (c[2] == null) {
                assertTrue(answer, answer.endsWith("(\"null\");"));
            } else {
                assertTrue(answer, answer.contains("\\\"type\\\":\\\"" + c[2] + "\\\""));
            }
        }
    }

    @Test
    public void doUpdateHtmlUnzipsTheNewPages() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // A directory entry and a file inside it exercise both branches of the unzip step;
            // fastsmart.json carries the new root page and version.
            out.putNextEntry(new ZipEntry("js/"));
            out.putNextEntry(new ZipEntry("js/app.js"));
            out.write("var a;".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("fastsmart.json"));
            out.write("{\"application\":{\"root\":\"main.html\",\"version\":\"1.0.1\"}}".getBytes(StandardCharsets.UTF_8));
        }
        served.put("/update.zip", zip.toByteArray());
        update up = plugin("update");
        AppWebView view = app.getCurrentWebView();
        up.doUpdate("{type:'html',address:'" + base + "',update:'onProgress',finish:'onFinish',error:'onError'}");
        // After unzipping into files/www, the local info reads the new version and the app URL
        // points at the new root page.
        assertEquals("onFinish(\"null\");", awaitScript(view, "onFinish"));
        assertTrue(new File(app.getFilesDir(), "www/js/app.js").isFile());
        JSONObject info = FileUtils.getLocalInfo(app).getJSONObject("application");
        assertEquals("1.0.1", info.getString("version"));
        assertEquals("file:///" + app.getFilesDir() + "/www/main.html", app.getUrl());

        // A wrong address reports the HTTP status through the error callback.
        up.doUpdate("{type:'html',address:'" + base + "/none',error:'onError'}");
        assertEquals("onError(\"error:404\");", awaitScript(view, "onError"));
    }

    @Test
    public void doUpdateApkStartsTheInstaller() throws Exception {
        served.put("/update.apk", new byte[] {1, 2, 3});
        File www = new File(app.getFilesDir(), "www");
        www.mkdirs();
        // Sets the state an apk update is expected to clear: the www folder and the _newver flag.
        app.getSharedPreferences("exwStore", 0).edit().putBoolean("_newver", true).commit();
        // Before the update the app still uses the bundled start page.
        assertEquals(AppSystemTest.FIRST, app.getUrl());
        update up = plugin("update");
        shadowOf(app).clearNextStartedActivities();
        up.doUpdate("{type:'apk',address:'" + base + "'}");
        Intent install = null;
        // Polls up to 500 times at 20 ms, about 10 s, for the install intent started after the
        // download.
        for (int i = 0; i < 500 && install == null; i++) {
            Thread.sleep(20);
            idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The package is shared through the app's file provider as a content URI, since newer
        // releases refuse file URIs passed to other apps.
        assertEquals("content://com.taldalia.tcwh.fileprovider/files/update.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The 3-byte body is saved whole as files/update.apk.
        assertEquals(3, new File(app.getFilesDir(), "update.apk").length());
        assertFalse(www.exists());
        assertFalse(app.getSharedPreferences("exwStore", 0).getBoolean("_newver", true));
    }
}
