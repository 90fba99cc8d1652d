/*
 * Application subclass that, at process start, initializes the Baidu map SDK and creates one
 * shared, configured but not started BDGEOLocation, exposing it and the application context
 * through static fields.
 */
package com.taldalia.TCOA.BDLoaction;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;

public class MainApp extends Application {

    public static BDGEOLocation geoBD;
    public static Context context;

    public MainApp() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SDKInitializer.initialize(getApplicationContext());
        geoBD = new BDGEOLocation(getApplicationContext());
        geoBD.requestByBDOption();

        context = getApplicationContext();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Cleanup runs only when the client exists and is started; otherwise geoBD and its client
        // are left in place.
        if (geoBD.mLocationClient != null && geoBD.mLocationClient.isStarted()) {
            geoBD.mLocationClient.unRegisterLocationListener(geoBD.myListener);
            geoBD.mLocationClient.stop();
            geoBD.mLocationClient = null;
            geoBD = null;
        }
    }

    private static Context getContext() {
        return context;
    }
}
