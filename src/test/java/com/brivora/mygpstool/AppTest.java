/*
 * Robolectric harness that the feed tests extend. start sets the permission and the GPS provider
 * before launching MainActivity. The helpers then inject fixes, look up views and click them, and
 * each one drains the main looper so that posted work has run before the next assertion.
 */
package com.brivora.mygpstool;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts MainActivity as the launcher does, with the location permission and the GPS provider set
 * beforehand, and reads its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    MainActivity activity;

    /**
     * Permission and provider must be set before the activity is built, because onCreate reads
     * both. setup() takes the activity through create, start and resume, so the sensor listener is
     * registered too.
     */
    MainActivity start(boolean permission, boolean gpsOn) {
        if (permission) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a GPS-provider Location, delivers it to the registered listener and returns it after
     * the screens have processed it.
     */
    Location fix(double latitude, double longitude, float speed, float accuracy, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setTime(time);
        // Updates come at most once a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The timestamp is taken after the clock advance so it matches the simulated now.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        idle();
        return location;
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Clicks run synchronously, and the idle afterwards lets any posted follow-up work finish.
     */
    void click(int id) {
        view(id).performClick();
        idle();
    }
}
