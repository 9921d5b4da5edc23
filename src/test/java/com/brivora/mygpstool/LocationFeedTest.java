/*
 * Injects GPS fixes, provider changes and the permission result into MainActivity, and checks that
 * each screen's coordinate, speed, accuracy, time and GPS icon text follows them.
 */
package com.brivora.mygpstool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LocationFeedTest extends AppTest {

    @Test
    public void fixesFillTheCompassAndSatelliteScreens() {
        start(true, true);
        // Before any fix, both screens show progress indicators.
        assertEquals(View.VISIBLE, view(R.id.gps_compass_progress).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.gps_sat_progress_1).getVisibility());

        // Speed 10 m/s times 3.6 gives 36 km/h, and accuracy 4.6 m shows as 5 m.
        fix(13.7563309, 100.5017651, 10, 4.6f, 1700000000000L);
        assertEquals(View.GONE, view(R.id.gps_compass_progress).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.gps_compass_gps_view).getVisibility());
        assertEquals(View.GONE, view(R.id.gps_sat_progress_1).getVisibility());
        assertEquals("13.75633", text(R.id.compass_lat_dec));
        assertEquals("100.50177", text(R.id.compass_lng_dec));
        // Decimal degrees split into degrees, minutes and seconds: 0.7563309*60 = 45.379854 gives
        // 45 minutes, and 0.379854*60 = 22.79124 seconds.
        assertEquals("13:45:22.79124", text(R.id.compass_lat_sec));
        assertEquals("100:30:6.35436", text(R.id.compass_lng_sec));
        assertEquals("36 km/h", text(R.id.speed_km_view));
        assertEquals("My Location Accuracy is 5 m.", text(R.id.compass_acc_view));
        // The time zone varies, so only the seconds are fixed and the day may be the 14th or the
        // 15th.
        assertTrue(text(R.id.compass_time_1).matches("2023\\.11\\.1[45] AD at \\d\\d:\\d\\d:20 .+"));
        assertTrue(text(R.id.compass_time_2).matches("\\w{3}, 1[45] Nov 2023 \\d\\d:\\d\\d:20 [+-]\\d{4}"));
        assertEquals("13.75633", text(R.id.lat_dec_view));
        assertEquals("100.50177", text(R.id.lng_dec_view));
        assertEquals("My Location Accuracy is 5 m.", text(R.id.gps_sat_acc_view));

        fix(-33.8688, 151.2093, 0, 12, 1700000060000L);
        assertEquals("-33.8688", text(R.id.compass_lat_dec));
        // The sign stays on the degrees: 0.8688*60 = 52.128 gives 52 minutes, and 0.128*60 = 7.68
        // seconds.
        assertEquals("-33:52:7.68", text(R.id.compass_lat_sec));
        assertEquals("0 km/h", text(R.id.speed_km_view));
        assertEquals("151.2093", text(R.id.lng_dec_view));
        assertEquals("My Location Accuracy is 12 m.", text(R.id.gps_sat_acc_view));
        assertTrue(text(R.id.gps_sat_time_view).contains("Nov 2023"));
    }

    @Test
    public void gpsIconFollowsTheProviderAndOpensLocationSettings() {
        // GPS starts off, so the compass is created with "non" and shows the off icon.
        start(true, false);
        assertEquals(R.drawable.ic_gps_off, iconOf(R.id.gps_device_setting));
        // Each provider change reaches onProviderEnabled or onProviderDisabled, and a fix sets the
        // fixed icon.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle();
        assertEquals(R.drawable.ic_gps_not_fixed, iconOf(R.id.gps_device_setting));
        fix(1, 2, 0, 3, 0);
        assertEquals(R.drawable.ic_gps_fixed, iconOf(R.id.gps_device_setting));
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertEquals(R.drawable.ic_gps_off, iconOf(R.id.gps_device_setting));

        click(R.id.gps_device_setting);
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void grantingThePermissionStartsTheFeedAndTheMapsInfoWindow() {
        start(false, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        fix(52.52, 13.405, 0, 3, 0);
        assertEquals("52.52", text(R.id.compass_lat_dec));
        // The map's own field shows 0.405*60 = 24.3, so 24 minutes and 0.3*60 = 18 seconds, which
        // confirms the map attached its listeners.
        assertEquals("13:24:18", text(R.id.lng_sec));
    }

    @Test
    public void aFixBeforeTheSatellitesViewExistsIsDropped() {
        gps_satellites satellites = gps_satellites.newInstance("", "");
        satellites.onLocationChanged(new Location(LocationManager.GPS_PROVIDER));
    }

    int iconOf(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }
}
