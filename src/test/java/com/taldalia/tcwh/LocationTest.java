package com.taldalia.tcwh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.fs.BasePlugin.ActionCall;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

/** Jobs 13 and 14: the page's "location" action, fed by GPS fixes through the location client. */
public class LocationTest extends AppTestBase {

    static Location fix(double longitude, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void actionGivesTheLastFixAndActionAsyncEachNewOne() {
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.simulateLocation(fix(116.4, 39.9));
        idle();
        ActionCall action = plugin("action");
        assertEquals("116.4,39.9", action.action("location", ""));
        assertNull(action.action("other", ""));

        action.actionAsync("other", "", "onOther");
        assertEquals("onOther();", script(app.getCurrentWebView()));
        action.actionAsync("location", "", "onFix");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        gps.simulateLocation(fix(121.5, 31.2));
        assertEquals("onFix(\"121.5,31.2\");", script(app.getCurrentWebView()));
        assertEquals("121.5,31.2", action.action("location", ""));
    }
}
