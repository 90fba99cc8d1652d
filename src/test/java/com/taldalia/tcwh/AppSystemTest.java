/*
 * Drives the page-facing system plugin of the running app. It covers windows kept as a stack
 * (opened, redirected and closed), script events sent to windows, link and geolocation handling,
 * script loading and reload, logging, going home, restart, reflective calls and multi-part SMS.
 * New windows are loaded through the base class so that load callbacks run. Results are read from
 * what the shadows record, such as the last loaded URL and the last evaluated script.
 */
package com.taldalia.tcwh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import com.android.internal.telephony.ISms;
import com.fs.AppActivity.AppWebView;
import com.fs.BasePlugin.webSystem;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

/** Jobs 2 to 7: the appSystem interface. */
public class AppSystemTest extends AppTestBase {

    /**
     * A window opened without an id option takes its URL as its ID.
     */
    static final String FIRST = "file:///android_asset/www/index.html";

    @Test
    public void windowsOpenRedirectAndClose() {
        webSystem sys = plugin("appSystem");
        AppWebView first = app.getCurrentWebView();
        // Relative paths resolve under the asset www folder, absolute http URLs load as given, and
        // the id option becomes the window ID.
        sys.open("b.html", "{\"id\":\"b\"}");
        AppWebView b = loadNewest();
        sys.open("http://localhost/c", "{\"id\":\"c\"}");
        AppWebView c = loadNewest();
        assertEquals("file:///android_asset/www/b.html", shadowOf(b).getLastLoadedUrl());
        assertEquals("http://localhost/c", shadowOf(c).getLastLoadedUrl());
        assertEquals("c", sys.getID());
        assertEquals(3, app.loaded.size());

        // close pops the top window and, once the looper idles, fires onResume with a null
        // argument on the window beneath.
        sys.close();
        idle();
        assertEquals("b", sys.getID());
        assertEquals("$(document).trigger(\"onResume\",\"null\");", script(b));
        // The back key acts like close for a stacked window and reports the key as handled.
        assertTrue(app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertEquals(FIRST, sys.getID());
        assertEquals("$(document).trigger(\"onResume\",\"null\");", script(first));

        sys.open("d.html", "{\"id\":\"d\"}");
        loadNewest();
        // redirect replaces the top window, so e's parent is the first window rather than d.
        sys.redirect("e.html", "{\"id\":\"e\"}");
        loadNewest();
        assertEquals("e", sys.getID());
        assertEquals(FIRST, app.getParentWebView().getID());
        // closeAndRedirect leaves a single window with no parent, and with no id option its ID is
        // its URL.
        sys.closeAndRedirect("f.html", "{}");
        AppWebView f = loadNewest();
        assertEquals("file:///android_asset/www/f.html", f.getID());
        assertEquals(false, app.haveParentWebView());

        int made = app.made.size();
        // Options that are not JSON make no window.
        sys.open("g.html", "not json");
        idle();
        assertEquals(made, app.made.size());
        // https addresses also load as given.
        sys.open("https://localhost/h", "{}");
        assertEquals("https://localhost/h", shadowOf(loadNewest()).getLastLoadedUrl());
    }

    @Test
    public void messagesReachTheCurrentWindowOrTheOneNamed() {
        webSystem sys = plugin("appSystem");
        AppWebView first = app.getCurrentWebView();
        sys.open("b.html", "{\"id\":\"b\"}");
        AppWebView b = loadNewest();
        sys.sendMsg("ping", "1");
        // Events are sent as jQuery triggers, with the name and the data as quoted strings.
        assertEquals("$(document).trigger(\"ping\",\"1\");", script(b));
        sys.sendMsgTo(FIRST, "pong", "2");
        assertEquals("$(document).trigger(\"pong\",\"2\");", script(first));
        sys.sendMsg("ping", "say \"hi\"");
        // Double quotes in the data are backslash-escaped so that the script stays one string
        // literal.
        assertEquals("$(document).trigger(\"ping\",\"say \\\"hi\\\"\");", script(b));
        // An unknown target ID sends nothing, and both windows keep their last script.
        sys.sendMsgTo("nobody", "lost", "3");
        assertEquals("$(document).trigger(\"pong\",\"2\");", script(first));
        assertEquals("$(document).trigger(\"ping\",\"say \\\"hi\\\"\");", script(b));
    }

    @Test
    public void windowsFollowAndLocateOnlyTheirOwnSite() {
        AppWebView view = app.getCurrentWebView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        shadowOf(app).clearNextStartedActivities();
        // Links inside the asset www folder load in the same window and launch nothing.
        assertTrue(client.shouldOverrideUrlLoading(view, "file:///android_asset/www/b.html"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Outside links go to a viewer intent while the window keeps its previous page.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://example.com/x"));
        assertEquals("file:///android_asset/www/b.html", shadowOf(view).getLastLoadedUrl());
        Intent browse = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://example.com/x", browse.getDataString());

        List<String> answers = new ArrayList<>();
        // Only file-scheme origins are granted geolocation; others are refused.
        for (String origin : new String[] {"file://", "http://example.com"}) {
            shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin,
                    (o, allow, retain) -> answers.add(o + " " + allow));
        }
        assertEquals(Arrays.asList("file:// true", "http://example.com false"), answers);
    }

    @Test
    public void loadJSAndReload() {
        webSystem sys = plugin("appSystem");
        AppWebView view = app.getCurrentWebView();
        sys.loadJS("js/app.js");
        idle();
        // The script tag is written through a javascript: URL, with its closing tag escaped as
        // <\/script> so the HTML parser doesn't end the string early.
        assertEquals("javascript:document.write(\"<script src='js/app.js'><\\/script>\");",
                shadowOf(view).getLastLoadedUrl());
        sys.reload();
        idle();
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void logRunToBackAndRestart() {
        webSystem sys = plugin("appSystem");
        sys.Log("hello");
        // Log writes to the FS tag.
        assertEquals("hello", ShadowLog.getLogsForTag("FS").get(0).msg);
        sys.runToBack();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        sys.reStartApp();
        idle();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Restart relaunches MainActivity with CLEAR_TOP, so the activities above it are cleared.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void loadClassAndDoInvoke() {
        webSystem sys = plugin("appSystem");
        Object map = sys.loadClass("java.util.HashMap");
        // doInvoke returns the method's result: null for a put of a new key, and null also for an
        // unknown method.
        assertNull(sys.doInvoke(map, "put", "k", "v"));
        assertEquals("v", sys.doInvoke(map, "get", "k"));
        assertNull(sys.doInvoke(map, "noSuchMethod"));
        // An unknown class gives null instead of an exception.
        assertNull(sys.loadClass("no.such.Class"));
    }

    @Test
    public void sendSMSSendsALongTextInParts() {
        // The phone's SMS service, which SmsManager asks for the subscription to send on.
        Binder binder = new Binder();
        ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? binder
                        : method.getReturnType() == int.class ? (Object) 1
                        : method.getReturnType() == boolean.class ? (Object) false : null);
        ShadowServiceManager.addBinderService("isms", ISms.class, service);
        webSystem sys = plugin("appSystem");
        StringBuilder text = new StringBuilder();
        // Forty chunks of the form part i make 310 characters (10 of 7 plus 30 of 8), more than
        // one 160-character segment, so divideMessage splits them.
        for (int i = 0; i < 40; i++) {
            text.append("part ").append(i).append(' ');
        }
        List<String> parts = SmsManager.getDefault().divideMessage(text.toString());
        assertTrue(parts.size() > 1);
        sys.sendSMS("10086", text.toString());
        ShadowSmsManager.TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10086", last.getDestinationAddress());
        // The last message sent is the last segment, not the whole text, which shows the text went
        // out in parts.
        assertEquals(parts.get(parts.size() - 1), last.getText());
        assertNotEquals(text.toString(), last.getText());
    }
}
