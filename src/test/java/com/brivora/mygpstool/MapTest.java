/*
 * Exercises the map page through the GoogleMap that the mMap fragment hands out. startMap captures
 * that map and the view holding the markers, and markers() reads marker titles back as "lat,lng"
 * text. The tests cover following fixes, the map-type dialog, centre-point mode and clearing
 * points.
 */
package com.brivora.mygpstool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MapTest extends AppTest {
    private GoogleMap googleMap;
    private ViewGroup surface;

    private void startMap() {
        start(true, true);
        // Finds the mMap fragment among the pager's five. Its view's first child is taken as the
        // drawing surface whose children are the markers.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof mMap) {
                ((mMap) fragment).getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        googleMap = map;
                    }
                });
                surface = (ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(0);
            }
        }
        idle();
    }

    /** The markers' titles, as the map shows them. */
    private String markers() {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < surface.getChildCount(); i++) {
            CharSequence title = surface.getChildAt(i).getContentDescription();
            if (title != null) {
                titles.append(titles.length() == 0 ? "" : " ").append(title);
            }
        }
        return titles.toString();
    }

    @Test
    public void followsEachFixUntilTheMapIsTapped() {
        startMap();
        fix(40.4168, -3.7038, 0, 5, 0);
        // Each fix re-centres the camera at zoom 15. Here -3.7038 gives 0.7038*60 = 42.228, so 42
        // minutes and 13.68 seconds.
        assertEquals("40.4168,-3.7038", markers());
        assertEquals(15, googleMap.getCameraPosition().zoom, 0);
        assertEquals(40.4168, googleMap.getCameraPosition().target.latitude, 0);
        assertEquals("40.4168", text(R.id.lat_dec));
        assertEquals("-3:42:13.68", text(R.id.lng_sec));

        fix(48.8566, 2.3522, 0, 5, 0);
        // A second fix replaces the location marker instead of adding one: 0.8566*60 = 51.396, so
        // 51 minutes and 23.76 seconds.
        assertEquals("48.8566,2.3522", markers());
        assertEquals(2.3522, googleMap.getCameraPosition().target.longitude, 0);
        assertEquals("48:51:23.76", text(R.id.lat_sec));

        long now = SystemClock.uptimeMillis();
        // A tap on the map, down then up, stops the camera from following, so the next fix leaves
        // it at the previous target.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        fix(51.5074, -0.1278, 0, 5, 0);
        assertEquals(48.8566, googleMap.getCameraPosition().target.latitude, 0);
    }

    @Test
    public void mapTypeDialogSetsTheTypeAndTheButton() {
        startMap();
        ImageButton button = view(R.id.change_map_type);
        click(R.id.change_map_type);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing satellite sets the hybrid type and tints the button's icon rgb(51, 153, 255).
        dialog.findViewById(R.id.sat_map).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, googleMap.getMapType());
        assertEquals(R.drawable.ic_satellte, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(new PorterDuffColorFilter(Color.rgb(51, 153, 255), PorterDuff.Mode.SRC_ATOP), button.getColorFilter());
        assertFalse(dialog.isShowing());

        click(R.id.change_map_type);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.terrain_map).performClick();
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, googleMap.getMapType());
        assertEquals(R.drawable.ic_terrain, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void centreModeAddsAPointAtTheCentreUntilTheCameraTilts() {
        startMap();
        fix(40.4168, -3.7038, 0, 5, 0);
        // A tilted camera that centre mode must flatten to 0 when it is turned on.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(40, -3), 15, 30, 0)));
        click(R.id.add_poi);
        assertEquals(View.VISIBLE, view(R.id.center).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.add_poi_center).getVisibility());
        assertEquals(0, googleMap.getCameraPosition().tilt, 0);

        // The new point sits at the camera target and is titled "40.0,-3.0". The info fields
        // switch to it and show "40" and "-3:0:0".
        click(R.id.add_poi_center);
        assertEquals("40.4168,-3.7038 40.0,-3.0", markers());
        assertEquals("40", text(R.id.lat_dec));
        assertEquals("-3:0:0", text(R.id.lng_sec));

        // Tilting the camera again ends centre mode and hides the crosshair and its button.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(40, -3), 15, 45, 0)));
        assertEquals(View.GONE, view(R.id.center).getVisibility());
        assertEquals(View.GONE, view(R.id.add_poi_center).getVisibility());
    }

    @Test
    public void clearLeavesOnlyMyLocation() {
        startMap();
        fix(40.4168, -3.7038, 0, 5, 0);
        click(R.id.add_poi);
        click(R.id.add_poi_center);
        click(R.id.add_poi_center);
        // One location marker plus two centre points; splitting on spaces works because titles
        // contain none.
        assertEquals(3, markers().split(" ").length);

        // Clear removes the added points, keeps the location marker and shows its coordinates
        // again.
        click(R.id.poi_clear);
        assertEquals("40.4168,-3.7038", markers());
        assertEquals("40.4168", text(R.id.lat_dec));
    }
}
