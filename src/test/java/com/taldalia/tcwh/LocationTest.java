/*
 * Tests the page's location action end to end: simulated GPS readings reach the app's shared
 * location client, and the action plugin answers with the stored position or calls a named script
 * function with a new one. A second test installs a location-manager shadow that refuses updates
 * without fine location. It restarts the app without that permission and checks that locating
 * begins only after the grant is reported.
 */
package com.taldalia.tcwh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.SystemClock;

import com.fs.BasePlugin.ActionCall;
import com.taldalia.TCOA.BDLoaction.MainApp;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

/** Jobs 13 and 14: the page's "location" action, fed by GPS fixes through the location client. */
public class LocationTest extends AppTestBase {

    static Location fix(double longitude, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        // Each reading carries the current elapsed-realtime stamp, as readings from a device do.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void actionGivesTheLastFixAndActionAsyncEachNewOne() {
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.simulateLocation(fix(116.4, 39.9));
        idle();
        ActionCall action = plugin("action");
        // The synchronous action returns the stored position as longitude,latitude; other actions
        // give null.
        assertEquals("116.4,39.9", action.action("location", ""));
        assertNull(action.action("other", ""));

        action.actionAsync("other", "", "onOther");
        // A null answer becomes a call with no arguments.
        assertEquals("onOther();", script(app.getCurrentWebView()));
        action.actionAsync("location", "", "onFix");
        // Advancing the clock by 5 s gives the second reading a later time than the first.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        gps.simulateLocation(fix(121.5, 31.2));
        // The async listener passes the new position as a quoted string, and the stored position
        // updates as well.
        assertEquals("onFix(\"121.5,31.2\");", script(app.getCurrentWebView()));
        assertEquals("121.5,31.2", action.action("location", ""));
    }

    /** LocationManager as on a device: asking for updates without the location permission throws. */
    @Implements(LocationManager.class)
    public static class CheckedLocationManager extends ShadowLocationManager {
        @Implementation
        @Override
        protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
            // Permission checks go through the application, so granting or denying on its shadow
            // decides whether this throws.
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("no " + Manifest.permission.ACCESS_FINE_LOCATION);
            }
            super.requestLocationUpdates(provider, minTime, minDistance, listener);
        }
    }

    @Test
    @Config(shadows = CheckedLocationManager.class)
    public void startAsksForPermissionsAndLocatesOnceLocationIsGranted() {
        // The start before each test has the permission: undo it and start again without.
        ShadowApplication permissions = shadowOf(RuntimeEnvironment.getApplication());
        // Stops the client started by the setup run before the permission is withdrawn.
        MainApp.geoBD.mLocationClient.stop();
        permissions.denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startApp();
        PermissionsRequest request = shadowOf(app).getLastRequestedPermission();
        // All three permissions are asked for in one request, in this order.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.simulateLocation(fix(116.4, 39.9));
        idle();
        ActionCall action = plugin("action");
        // Without the permission the client gets no reading, so the stored coordinates stay at
        // 0.0,0.0.
        assertEquals("0.0,0.0", action.action("location", ""));

        permissions.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The results grant only fine location (0) and deny the other two (-1); the activity
        // checks the permission itself, which is enough to start locating.
        app.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1, -1});
        gps.simulateLocation(fix(121.5, 31.2));
        idle();
        assertEquals("121.5,31.2", action.action("location", ""));
    }
}
