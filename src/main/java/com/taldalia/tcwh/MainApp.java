/*
 * Application subclass whose constructor and onCreate only defer to Application.
 */
package com.taldalia.tcwh;

import android.app.Application;

public class MainApp extends Application {

    public MainApp() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
