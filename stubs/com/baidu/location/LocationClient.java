/*
 * Stand-in for the Baidu location SDK's LocationClient (not served by any registry here; the real
 * one asks a vendor location server with a key). It hands on to Android's own LocationManager:
 * start() asks for GPS updates at the option's scan span, stop() removes them, and each fix
 * reaches every registered BDLocationListener as a BDLocation.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final LocationListener gps = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            BDLocation fix = new BDLocation(location);
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(fix);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0, gps);
            started = true;
        } catch (SecurityException e) {
            // Without the location permission no fixes arrive, as with the vendor's client.
        }
    }

    public void stop() {
        manager.removeUpdates(gps);
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
