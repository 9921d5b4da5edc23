/*
 * An info-window adapter that reuses one view, inflated once from info_poi. For each marker it
 * fills that view with the marker's latitude and longitude, both as decimal degrees and as
 * degrees:minutes:seconds. Because getInfoWindow returns this view, it replaces the whole default
 * window frame.
 */
package com.brivora.mygpstool;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class poi_info implements GoogleMap.InfoWindowAdapter{

    private final View poi_view ;
    private final Activity activity ;


    poi_info(Activity activity){

        this.activity = activity ;
        // Inflated with no parent, so the view is never attached; it is reused and refilled for
        // each window shown.
        poi_view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.info_poi,null);
    }


    @Override
    public View getInfoContents(Marker marker) {
        // Maps only asks for contents when getInfoWindow returns null, and getInfoWindow here
        // always returns a view.
        return null ;
    }

    @Override
    public View getInfoWindow(Marker marker) {

        render(marker,poi_view);
        return poi_view;
    }

    /**
     * Location.convert gives "DDD.DDDDD" for FORMAT_DEGREES and "DDD:MM:SS.SSSSS" for
     * FORMAT_SECONDS, so 48.8584 shows as 48.8584 and as 48:51:30.24.
     */
    private void render(Marker marker, View poi_view) {

        ((TextView)poi_view.findViewById(R.id.lat_dec)).setText(Location.convert(marker.getPosition().latitude,Location.FORMAT_DEGREES));
        ((TextView)poi_view.findViewById(R.id.lng_dec)).setText(Location.convert(marker.getPosition().longitude,Location.FORMAT_DEGREES));

        ((TextView)poi_view.findViewById(R.id.lat_sec)).setText(Location.convert(marker.getPosition().latitude,Location.FORMAT_SECONDS));
        ((TextView)poi_view.findViewById(R.id.lng_sec)).setText(Location.convert(marker.getPosition().longitude,Location.FORMAT_SECONDS));
    }
}
