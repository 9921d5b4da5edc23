/*
 * Stand-in for Google Maps' SupportMapFragment. The real map is drawn by the Google Play services
 * app, which these machines lack; this fragment shows the stand-in GoogleMap's plain surface.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        return map.surface;
    }

    /**
     * Hands the callback the map on the main thread; a map whose view does not exist yet is handed
     * by the getMapAsync call that follows its creation.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Dropped without a map; Google Maps would keep it until ready.
                if (map != null) {
                    callback.onMapReady(map);
                }
            }
        });
    }
}
