/*
 * Stand-in for the Baidu map SDK's SDKInitializer (not served by any registry here). The real one
 * readies the vendor's map engine; nothing here uses a map, so it does nothing.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
