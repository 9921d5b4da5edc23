/*
 * A map fragment that wraps the Google Maps view in an inflated RelativeLayout whose overlay
 * buttons change the map type, toggle a center-crosshair mode, drop a marker at the map center,
 * and clear markers. Location fixes arrive through onLocationChanged, which keeps one marker on
 * the user and zooms the camera to it while needZoom is true. A user camera gesture or a map tap
 * clears needZoom. The listeners and the poi_info info-window adapter are registered in
 * onMapReady, and only if a location permission is granted. The shared state read across callbacks
 * is googleMap, needZoom, add_center_poi, location and myMarker.
 */
package com.brivora.mygpstool;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class mMap extends SupportMapFragment implements OnMapReadyCallback ,GoogleMap.OnMapClickListener ,
        GoogleMap.OnCameraMoveStartedListener ,GoogleMap.OnCameraIdleListener{


    private GoogleMap googleMap;

    private Marker myMarker ;
    private Marker myPOI ;
    private TextView center ;
    /**
     * Latest fix, null until the first onLocationChanged; clearPOI rebuilds the user marker from
     * it.
     */
    private Location location ;
    /**
     * Starts true so the first fixes center the camera; nothing in this class sets it back to true
     * once a gesture or tap clears it.
     */
    private boolean needZoom = true ;
    /**
     * True while the crosshair and the add-at-center button are shown; add_poi toggles it and a
     * tilted camera at rest forces it false.
     */
    private boolean add_center_poi = false ;
    private ImageButton add_poi , add_poi_center , clear_poi ;
    private ImageButton change_map_type ;
    private String TAG = "mMap" ;


    public static mMap newInstance(){

        return new mMap();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The map view goes in at index 0, so it is drawn beneath every overlay child that the
        // layout already holds.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.activity_m_map, container, false);
        View v = super.onCreateView(inflater, container, savedInstanceState);
        layout.addView(v, 0);

        return layout ;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The map arrives later in onMapReady; until then googleMap is null, so any button click
        // that reaches googleMap before that point throws.
        getMapAsync(this);

        change_map_type = view.findViewById(R.id.change_map_type);
        // Starts on the normal icon because a new GoogleMap shows the normal type.
        change_map_type.setImageResource(R.drawable.ic_mapnormal);
        change_map_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is built on each click, and its three option views get their
                // listeners only after showDialog returns.
                final change_map map_change = new change_map();
                map_change.showDialog(getActivity());

                map_change.normal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        change_map_type.setImageResource(R.drawable.ic_mapnormal);
                        change_map_type.setColorFilter(0);
                        map_change.cancelDialog();
                    }
                });

                map_change.satellte.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Satellite uses the hybrid type (imagery plus labels) and tints the
                        // button blue; the other two options clear the tint with filter 0.
                        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        change_map_type.setImageResource(R.drawable.ic_satellte);
                        change_map_type.setColorFilter(Color.rgb(51,153,255));
                        map_change.cancelDialog();
                    }
                });

                map_change.terrain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        change_map_type.setImageResource(R.drawable.ic_terrain);
                        change_map_type.setColorFilter(0);
                        map_change.cancelDialog();
                    }
                });
            }
        });

        add_poi = view.findViewById(R.id.add_poi);
        // Reads the field rather than assuming false, because the field outlives a recreated view
        // of the same fragment instance.
        add_poi.setColorFilter(add_center_poi ? Color.rgb(51,153,255) : 0);

        add_poi_center = view.findViewById(R.id.add_poi_center);
        add_poi_center.setColorFilter(Color.rgb(51,153,255));

        center = view.findViewById(R.id.center);


        add_poi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // One tap flips the mode and updates the crosshair, the add button and the tint
                // together, keeping all three consistent.
                add_center_poi = !add_center_poi;
                center.setVisibility(add_center_poi ? View.VISIBLE : View.GONE );
                add_poi_center.setVisibility(add_center_poi ? View.VISIBLE : View.GONE);
                add_poi.setColorFilter(add_center_poi ? Color.rgb(51,153,255) : 0);

                if(add_center_poi){

                    CameraPosition cameraPosition = googleMap.getCameraPosition();
                    // Rebuilds the current position with tilt 0 and the same target, zoom and
                    // bearing, so only the tilt changes. onCameraIdle leaves the mode on only when
                    // tilt is 0.
                    CameraPosition cameraPosition1 = new CameraPosition.Builder()
                            .target(cameraPosition.target)
                            .zoom(cameraPosition.zoom)
                            .bearing(cameraPosition.bearing)
                            .tilt(0).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition1));
                }
            }
        });

        // Applies the restored mode to the views at creation; the listener above handles later
        // changes.
        center.setVisibility(add_center_poi ? View.VISIBLE : View.GONE );
        add_poi_center.setVisibility(add_center_poi ? View.VISIBLE : View.GONE);
        add_poi_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap adds another marker titled "lat,lng", for example "48.85,2.35". myPOI
                // keeps only the newest marker, and older ones stay on the map until clearPOI.
                LatLng mCenter = getMapsCenter();
                myPOI = googleMap.addMarker(new MarkerOptions().position(mCenter).title(mCenter.latitude + "," + mCenter.longitude));
                myPOI.showInfoWindow();
            }
        });

        clear_poi = view.findViewById(R.id.poi_clear);
        clear_poi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearPOI();
            }
        });

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stored for the button handlers and the later callbacks, which all read this field.
        this.googleMap = googleMap ;

        // Either fine or coarse permission is enough. With neither, none of the listeners below
        // are registered, so needZoom and add_center_poi are never reset by camera or tap events.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
        ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED){
            googleMap.setMyLocationEnabled(true);
            googleMap.setOnCameraMoveStartedListener(this);
            googleMap.setOnMapClickListener(this);
            // Every marker's info window, including the user marker and the center markers, is
            // drawn by this adapter.
            googleMap.setInfoWindowAdapter(new poi_info(getActivity()));
            googleMap.setOnCameraIdleListener(this);
        }
    }


    /**
     * Follows the user only until a camera move of the user's or a map click clears needZoom;
     * after that the location is still stored for clearPOI.
     */
    public void onLocationChanged(Location location) {

        this.location = location ;

        if(googleMap != null && needZoom) {

            LatLng mylocation = new LatLng(location.getLatitude(), location.getLongitude());

            try {
                // Keeps a single user marker. On the first fix myMarker is null, and the exception
                // that follows is swallowed.
                myMarker.remove();
            }catch (Exception e){}

            myMarker = googleMap.addMarker(new MarkerOptions().position(mylocation).title(location.getLatitude() + "," + location.getLongitude()));
            // Zoom level 15 is used on every followed fix, so any zoom the user sets is replaced
            // on the next update while following.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mylocation, 15));
            myMarker.showInfoWindow();

        }

    }

    @Override
    public void onCameraMoveStarted(int i) {

        // A move that the user starts stops further automatic centering; the app's own camera
        // animations do not.
        if (i == REASON_GESTURE) {
            needZoom =  false ;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {

        // A tap on the map also stops the camera from following the user.
        needZoom =  false ;
    }

    /**
     * Returns the center of the lat/lng bounding box of the visible region, or null before the map
     * is ready.
     */
    private LatLng getMapsCenter() {

        LatLng latlng = null;
        if (googleMap != null) {
            latlng = googleMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
        }
        return latlng;
    }

    /**
     * Removes all markers from the map, including center markers and the user marker, and then
     * re-adds the user marker at the last fix. Before any fix, location is null: the exception is
     * swallowed and the map is left with no markers. The camera only zooms back to the user while
     * following is still on.
     */
    private void clearPOI(){

        if(googleMap != null){

            try {
                googleMap.clear();
                if (myMarker != null) {
                    myMarker.remove();
                }
                LatLng mylocation = new LatLng(location.getLatitude(), location.getLongitude());
                myMarker = googleMap.addMarker(new MarkerOptions().position(mylocation).title(location.getLatitude() + "," + location.getLongitude()));
                if(needZoom){
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mylocation, 15));
                    myMarker.showInfoWindow();
                }

            }catch (Exception e){}

        }
    }


    @Override
    public void onCameraIdle() {

        // Any nonzero tilt at rest ends center mode. For example, a two-finger tilt after enabling
        // the crosshair hides the crosshair and the add button and clears the tint.
        if (googleMap.getCameraPosition().tilt != 0) {

            add_center_poi = false;
            center.setVisibility(add_center_poi ? View.VISIBLE : View.GONE);
            add_poi_center.setVisibility(add_center_poi ? View.VISIBLE : View.GONE);
            add_poi.setColorFilter(add_center_poi ? Color.rgb(51,153,255) : 0);
        }
    }


}
