/*
 * Wraps one script callback and delivers each call to the web page through the activity given to
 * set, which must be set before call. A statement is built on the shared EventList and popped
 * right away. In message mode it is stored under "callback" in the session plugin and an
 * "onFsCallBack" message is sent; otherwise it is run as script.
 */
package com.fs.CallBack;

import com.fs.AppActivity.AppActivity;
import com.fs.BasePlugin.session;

public class JSCallBack {

    private static EventList events = new EventList();

    private static boolean isMsgMode = false;
    private static AppActivity activity;
    private boolean isFunName = true;
    private boolean isValid = false;
    private String funName;

    public JSCallBack(String fun) {
        if (fun != null) {
            // Text containing "(" is treated as function source for pushFun. A null fun leaves
            // isValid false, so call does nothing.
            if (fun.indexOf("(") < 0) {
                funName = fun;
            } else {
                isFunName = false;
                funName = fun;
            }
            isValid = true;
        }
    }

    public static final void setMsgMode(boolean v) {
        isMsgMode = v;
    }

    public static final void set(AppActivity activity) {
        JSCallBack.activity = activity;
    }

    public void call(String args) {
        if (isValid) {
            fireCallBack(args);
        }
    }

    private final void fireCallBack(String args) {
        if (isFunName) {
            events.push(funName, args);
        } else {
            events.pushFun(funName, args);
        }
        String str = events.pop();
        if (isMsgMode) {
            ((session) activity.getPlugin(session.class)).put("callback", str);
            activity.sendMsg("onFsCallBack", "");
        } else {
            activity.runScript(str);
        }
    }
}
