/*
 * Starts the app through AppTestBase and checks the first window. The launch intent must target
 * MainActivity, and the current view must have loaded the bundled index page and use that URL as
 * its ID. Every name in PLUGINS must be bound as a JavaScript interface, and exactly one view may
 * be loaded. It also prints the window, its ID and the interface names.
 */
package com.taldalia.tcwh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.fs.AppActivity.AppWebView;

import org.junit.Test;

/** Job 1, and the README's start command: prints the first window and its interfaces. */
public class StartTest extends AppTestBase {

    /**
     * Each name here must be bound on the first view.
     */
    static final String[] PLUGINS = {"appSystem", "session", "store", "webdb", "ajax", "action",
            "update", "pluginManager", "KeyEvent"};

    @Test
    public void startOpensTheFirstPageWithEveryPlugin() {
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        AppWebView view = app.getCurrentWebView();
        String url = shadowOf(view).getLastLoadedUrl();
        System.out.println("window: " + url);
        System.out.println("id: " + view.getID());
        StringBuilder names = new StringBuilder();
        for (String name : PLUGINS) {
            // The name doubles as the failure message, so a missing interface is reported by name.
            assertNotNull(name, shadowOf(view).getJavascriptInterface(name));
            names.append(' ').append(name);
        }
        System.out.println("interfaces:" + names);
        assertEquals("file:///android_asset/www/index.html", url);
        assertEquals(url, view.getID());
        // loaded holds one entry, so startup opened only this window.
        assertEquals(1, app.loaded.size());
        assertEquals(view, app.loaded.get(0));
    }
}
