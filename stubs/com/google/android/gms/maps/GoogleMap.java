/*
 * Stand-in for Google Maps' GoogleMap, whose renderer is the Google Play services app that these
 * machines lack. It keeps the map type, the camera, the markers, the listeners and the info window
 * adapter for real, and shows them on a plain surface: one colour a map type, a dot a marker at
 * its place on a flat projection, and the shown info window at the top.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    final FrameLayout surface;
    private final float density;
    // Each marker and the dot that shows it, in the order they were added.
    private final Map<Marker, View> markers = new LinkedHashMap<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapClickListener onMapClickListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraIdleListener onCameraIdleListener;
    private View infoWindow;
    private Marker infoWindowMarker;

    GoogleMap(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        surface = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                int radius = (int) (6 * density);
                for (Map.Entry<Marker, View> marker : markers.entrySet()) {
                    LatLng position = marker.getKey().getPosition();
                    int x = (int) ((position.longitude - cameraPosition.target.longitude) / degreesPerPixel() + getWidth() / 2f);
                    int y = (int) ((cameraPosition.target.latitude - position.latitude) / degreesPerPixel() + getHeight() / 2f);
                    marker.getValue().layout(x - radius, y - radius, x + radius, y + radius);
                }
            }
        };
        surface.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        surface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Any touch that lifts counts as a map click here, drags and touches over a marker
                // dot included, while the real map pans on drags and treats a marker tap as a
                // marker click that shows its info window.
                if (event.getAction() == MotionEvent.ACTION_UP && onMapClickListener != null) {
                    onMapClickListener.onMapClick(latLngAt(event.getX(), event.getY()));
                }
                return true;
            }
        });
        setMapType(MAP_TYPE_NORMAL);
    }

    // A flat projection: 256 dp of surface span 360 degrees at zoom 0, half as many at each level.
    private double degreesPerPixel() {
        return 360 / (256 * density * Math.pow(2, cameraPosition.zoom));
    }

    private LatLng latLngAt(float x, float y) {
        return new LatLng(cameraPosition.target.latitude - (y - surface.getHeight() / 2f) * degreesPerPixel(),
                cameraPosition.target.longitude + (x - surface.getWidth() / 2f) * degreesPerPixel());
    }

    public void setMapType(int type) {
        mapType = type;
        surface.setBackgroundColor(type == MAP_TYPE_HYBRID ? Color.rgb(40, 70, 60)
                : type == MAP_TYPE_TERRAIN ? Color.rgb(200, 180, 140) : Color.rgb(240, 235, 220));
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * The stand-in has no location layer to show.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Jumps at once and calls both listeners before returning, while the real map animates over
     * time and reports idle afterwards; no gesture moves this camera, so REASON_GESTURE is never
     * sent.
     */
    public void animateCamera(CameraUpdate update) {
        if (onCameraMoveStartedListener != null) {
            onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        cameraPosition = update.apply(cameraPosition);
        surface.requestLayout();
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    public Projection getProjection() {
        return new Projection(new VisibleRegion(new LatLngBounds(latLngAt(0, surface.getHeight()), latLngAt(surface.getWidth(), 0))));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options.getPosition());
        View dot = new View(surface.getContext());
        dot.setBackgroundColor(Color.RED);
        dot.setContentDescription(options.getTitle());
        markers.put(marker, dot);
        surface.addView(dot);
        return marker;
    }

    public void clear() {
        for (Marker marker : new ArrayList<>(markers.keySet())) {
            removeMarker(marker);
        }
    }

    /**
     * Called by Marker.remove; a marker that is no longer on the map is left alone.
     */
    public void removeMarker(Marker marker) {
        View dot = markers.remove(marker);
        if (dot == null) {
            return;
        }
        if (marker == infoWindowMarker) {
            surface.removeView(infoWindow);
            infoWindowMarker = null;
        }
        surface.removeView(dot);
    }

    /**
     * Called by Marker.showInfoWindow: the adapter's window, else its contents, replaces the one
     * shown.
     */
    public void showInfoWindow(Marker marker) {
        // With no adapter, or with both adapter methods giving null, this stub shows no window,
        // while the real map shows a default window with the marker's title.
        if (!markers.containsKey(marker) || infoWindowAdapter == null) {
            return;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        surface.removeView(infoWindow);
        if (window != null && window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        infoWindow = window;
        infoWindowMarker = window == null ? null : marker;
        if (window != null) {
            surface.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
    }
}
