/*
 * These tests drive each JavaScript-facing plugin of the activity held by AppTestBase. Each plugin
 * is fetched by its interface name with plugin(...), and results are checked through return values
 * or through the script a web view last received, as script(...) reads it. The session and store
 * tests check how long key/value pairs live. The webdb test is one ordered sequence, so each
 * assert depends on the rows the earlier steps left. The JSCallBack message mode is a static flag,
 * so it is reset in a finally block.
 */
package com.taldalia.tcwh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import com.fs.AppActivity.AppKeyEvent;
import com.fs.AppActivity.AppWebView;
import com.fs.BasePlugin.session;
import com.fs.BasePlugin.shared;
import com.fs.BasePlugin.webSystem;
import com.fs.BasePlugin.webdb;
import com.fs.CallBack.JSCallBack;

import org.json.JSONArray;
import org.junit.Test;

/** Jobs 9, 10, 11, 18 and 19: session, store, webdb, KeyEvent and the callbacks. */
public class PluginsTest extends AppTestBase {

    @Test
    public void sessionKeepsValuesUntilRemovedOrCleared() {
        session s = plugin("session");
        s.put("a", "1");
        // Writing "a" twice checks that a later put replaces the value instead of adding a key, so
        // keys() later holds only "b".
        s.put("a", "2");
        s.put("b", "3");
        assertEquals("2", s.get("a", "none"));
        assertEquals("none", s.get("c", "none"));
        // remove hands back the value it dropped, here the replacing "2".
        assertEquals("2", s.remove("a"));
        assertArrayEquals(new String[] {"b"}, s.keys());
        s.clear();
        assertEquals(0, s.keys().length);
    }

    @Test
    public void storeKeepsValuesInExwStore() {
        shared store = plugin("store");
        store.put("user", "li");
        store.put("gone", "x");
        store.remove("gone");
        assertEquals("def", store.get("gone", "def"));
        // A new shared object over the same app still reads "user", so the values live in the
        // "exwStore" preferences and not in the plugin object.
        shared again = new shared(app);
        assertEquals("li", again.get("user", "def"));
        assertEquals("li", app.getSharedPreferences("exwStore", 0).getString("user", null));
    }

    @Test
    public void webdbCreatesQueriesChangesAndDropsTables() throws Exception {
        webdb db = plugin("webdb");
        // The definition is relaxed JSON with unquoted keys and single quotes. title is NOT NULL
        // with a quoted default, so the second insert, which has no title, gets "none".
        db.createTable("{name:'book',fields:[{name:'id',type:'INTEGER',key:'AUTO'},"
                + "{name:'title',type:'TEXT',isNull:false,'default':\"'none'\"},{name:'price',type:'REAL'}]}");
        // doInsert returns the AUTO key of the new row, 1 and then 2, and returns -1 when the
        // input does not parse.
        assertEquals(1, db.doInsert("{name:'book',data:{title:'a',price:'1.5'}}"));
        assertEquals(2, db.doInsert("{name:'book',data:{price:'9'}}"));
        assertEquals(-1, db.doInsert("not json"));

        // Only the second row passes price>2, since 9 > 2 but 1.5 is not. Values come back as
        // strings, so the id reads "2".
        JSONArray rows = new JSONArray(db.doSelect("{name:'book',columns:['id','title'],selection:'price>?',args:['2']}"));
        assertEquals(1, rows.length());
        assertEquals("none", rows.getJSONObject(0).getString("title"));
        assertEquals("2", rows.getJSONObject(0).getString("id"));
        // A table that does not exist gives an empty array string, not an exception.
        assertEquals("[]", db.doSelect("{name:'nosuchtable'}"));

        // Update and delete return the number of affected rows. After both, only row 2 with title
        // "b" is left.
        assertEquals(1, db.doUpdate("{name:'book',set:{title:'b'},selection:'id=?',args:['2']}"));
        assertEquals(1, db.doDelete("{name:'book',selection:'id=?',args:['1']}"));
        rows = new JSONArray(db.doRawQuery("SELECT title FROM book"));
        assertEquals("[{\"title\":\"b\"}]", rows.toString());
        // doExecSQL returns nothing, so the query that then counts two rows confirms the insert.
        db.doExecSQL("INSERT INTO book (title) VALUES ('c')");
        assertEquals(2, new JSONArray(db.doRawQuery("SELECT * FROM book")).length());
        db.clearTable("book");
        assertEquals("[]", db.doRawQuery("SELECT * FROM book"));
        db.deleteTable("book");
        assertEquals("[]", db.doRawQuery("SELECT * FROM book"));
        // Once the table is dropped, a query still returns "[]", but doUpdate reports -1.
        assertEquals(-1, db.doUpdate("{name:'book',set:{title:'b'},selection:'id=?',args:['2']}"));
    }

    @Test
    public void keyEventHandsBackAndKeysToThePage() {
        webSystem sys = plugin("appSystem");
        // Opening page "b" makes it the current window, so the key events below reach it and not
        // the first page.
        sys.open("b.html", "{\"id\":\"b\"}");
        AppWebView b = loadNewest();
        AppKeyEvent keys = plugin("KeyEvent");
        keys.onBack("onBackKey");
        keys.onKeyDown("onKey");
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // The back key goes to the page's handler and does not close the window, since getID still
        // reports "b".
        assertEquals("b", sys.getID());
        assertEquals("onBackKey();", script(b));
        app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Other keys call the named function with the key code passed as a quoted string.
        assertEquals("onKey(\"" + KeyEvent.KEYCODE_VOLUME_UP + "\");", script(b));
    }

    @Test
    public void callbacksRunByNameOrSourceOrGoToTheSession() {
        AppWebView view = app.getCurrentWebView();
        new JSCallBack("done").call("ok");
        assertEquals("done(\"ok\");", script(view));
        // Function source is wrapped and called in place. The // comment is cut up to the line
        // break, and the newline stays.
        new JSCallBack("function(v){ // shown\n alert(v); }").call("ok");
        assertEquals("(function(v){ \n alert(v); })(\"ok\");", script(view));
        // A null callback leaves the last script as it was.
        new JSCallBack(null).call("ok");
        assertEquals("(function(v){ \n alert(v); })(\"ok\");", script(view));
        new JSCallBack("function(v){ var u = 'http://h/' + v // link\n go(u) }").call("ok");
        // Only the trailing comment is cut; the // inside the quoted string stays.
        assertEquals("(function(v){ var u = 'http://h/' + v \n go(u) })(\"ok\");", script(view));

        // In message mode the call text, "done();" for an empty argument, goes into the session
        // under "callback", and the page instead gets an onFsCallBack event.
        JSCallBack.setMsgMode(true);
        try {
            new JSCallBack("done").call("");
            session s = plugin("session");
            assertEquals("done();", s.get("callback", null));
            assertEquals("$(document).trigger(\"onFsCallBack\",\"\");", script(view));
        } finally {
            JSCallBack.setMsgMode(false);
        }
    }
}
