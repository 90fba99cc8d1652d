package com.taldalia.tcwh;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fs.AppActivity.AppWebView;
import com.fs.AppActivity.loadInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does and does the host's part of each page load. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** MainActivity, keeping each window it creates and each onWebLoaded call. */
    public static class Probe extends MainActivity {
        final List<AppWebView> made = new ArrayList<>();
        final List<AppWebView> loaded = new ArrayList<>();

        @Override
        protected AppWebView createWebView(Context ctx, String url, JSONObject options, loadInterface load) {
            AppWebView view = super.createWebView(ctx, url, options, load);
            made.add(view);
            return view;
        }

        @Override
        public void onWebLoaded(AppWebView webview, JSONObject options) {
            super.onWebLoaded(webview, options);
            loaded.add(webview);
        }
    }

    protected Intent launch;
    protected Probe app;

    @Before
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startApp();
    }

    /** Starts MainActivity as the launcher does and loads its first window. */
    protected void startApp() {
        launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.taldalia.tcwh");
        app = Robolectric.buildActivity(Probe.class, launch).setup().get();
        load(app.made.get(0));
    }

    /** The host's part of a page load: onPageStarted, then onPageFinished. */
    protected static void load(AppWebView view) {
        String url = shadowOf(view).getLastLoadedUrl();
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        idle();
    }

    /** Idles until the window that the last open, redirect or closeAndRedirect made, then loads it. */
    protected AppWebView loadNewest() {
        idle();
        AppWebView view = app.made.get(app.made.size() - 1);
        load(view);
        return view;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected <T> T plugin(String name) {
        return (T) shadowOf(app.getCurrentWebView()).getJavascriptInterface(name);
    }

    protected static String script(AppWebView view) {
        idle();
        return shadowOf(view).getLastEvaluatedJavascript();
    }

    /** Idles the main looper until the window's last script starts with prefix (10 s at most). */
    protected static String awaitScript(AppWebView view, String prefix) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            String s = script(view);
            if (s != null && s.startsWith(prefix)) {
                return s;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no script " + prefix + " in " + view.getID() + ", last: " + script(view));
    }
}
