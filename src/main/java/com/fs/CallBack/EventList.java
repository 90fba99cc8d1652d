/*
 * Turns a callback target and one optional string argument into a JavaScript call statement and
 * queues it, and pop returns the oldest queued statement. Every access locks on the list itself,
 * and pop on an empty queue throws IndexOutOfBoundsException.
 */
package com.fs.CallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class EventList {

    private List<String> list = new ArrayList<>();

    public void push(String function, String args) {
        synchronized (list) {
            if (args == null || args.equals("")) {
                list.add(function + "();");
            } else {
                // JSONObject.quote makes a JS string literal, so push("f", "a\"b") queues
                // f("a\"b");.
                list.add(function + "(" + JSONObject.quote(args) + ");");
            }
        }
    }

    public void pushFun(String function, String args) {
        synchronized (list) {
            String str = "";
            // The parentheses around function let an anonymous function expression be called
            // directly. Unlike push, an empty args still passes "".
            str += "(" + function;
            str += ")(";
            if (args != null) {
                str += JSONObject.quote(args);
            }
            str += ");";
            // Strips each // line comment outside string literals; the line break stays.
            Pattern p = Pattern.compile("(\"(?:\\\\.|[^\"\\\\\\n])*\"|'(?:\\\\.|[^'\\\\\\n])*')|//[^\\r\\n]*");
            Matcher m = p.matcher(str);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(sb, m.group(1) == null ? "" : Matcher.quoteReplacement(m.group(1)));
            }
            m.appendTail(sb);
            list.add(sb.toString());
        }
    }

    public String pop() {
        synchronized (list) {
            return list.remove(0);
        }
    }
}
