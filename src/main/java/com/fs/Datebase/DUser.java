/*
 * Maps two fixed user names to fixed IDs and back. login returns the same as getUserID and does
 * not read password. Unknown values give null, and a null argument throws NullPointerException.
 */
package com.fs.Datebase;

public class DUser {

    public static String login(String user, String password) {
        if (user.equals("USERONE")) {
            return "11111111";
        } else if (user.equals("USERTWO")) {
            return "22222222";
        }
        return null;
    }

    public static String getUserID(String user) {
        if (user.equals("USERONE")) {
            return "11111111";
        } else if (user.equals("USERTWO")) {
            return "22222222";
        }
        return null;
    }

    public static String getUserName(String id) {
        if (id.equals("11111111")) {
            return "USERONE";
        } else if (id.equals("22222222")) {
            return "USERTWO";
        }
        return null;
    }
}
