/*
 * Fills one list row per satellite from parallel data: a used-in-fix flag string plus arrays of
 * PRN/Svid, azimuth, elevation and signal level, all indexed by row position. The constructor and
 * dataChanged store references to these, and getView reads the entry at the row's position. Each
 * row gets a status line coloured by the flag, a constellation label and icon chosen from the PRN
 * range, and an icon tint and signal text colour chosen from a signal-level bucket.
 */
package com.brivora.mygpstool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Every array must be at least as long as satUsedInFix, because getView indexes all of them with
 * the same position.
 */
public class SatelliteAdapter extends ArrayAdapter<String> {
    private Context context;
    private List<String> satUsedInFix;
    private float[] satAzimuth = null;
    private float[] satElevation = null;
    private int[] satPRN_Svid = null;
    private float[] satSnr_CND = null;
    private int resource = 0;

    /**
     * The list also goes to ArrayAdapter, which uses it to know how many rows exist; the arrays
     * are only kept as references.
     */
    public SatelliteAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<String> satUsedInFix, int[] satPRN_Svid, float[] satAzimuth, float[] satElevation, float[] satSnr_CND) {
        super(context, resource, satUsedInFix);
        this.resource = resource;
        this.context = context;
        this.satUsedInFix = satUsedInFix;
        this.satPRN_Svid = satPRN_Svid;
        this.satAzimuth = satAzimuth;
        this.satElevation = satElevation;
        this.satSnr_CND = satSnr_CND;
    }

    /**
     * Only swaps the five references and does not call notifyDataSetChanged, so rows show the new
     * data only when the list next asks for their views.
     */
    public void dataChanged(List<String> satUsedInFix, int[] satPRN_Svid, float[] satAzimuth, float[] satElevation, float[] satSnr_CND) {
        this.satUsedInFix = satUsedInFix;
        this.satPRN_Svid = satPRN_Svid;
        this.satAzimuth = satAzimuth;
        this.satElevation = satElevation;
        this.satSnr_CND = satSnr_CND;
    }

    @Override
    @NonNull
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        // When satUsedInFix is null, the recycled view passed in is returned unchanged, and it may
        // itself be null.
        View rowView = view;
        if (this.satUsedInFix != null) {
            // A fresh row is inflated on every call and the recycled view is ignored. The context
            // must be an Activity, and this cast sits outside the try, so it is not covered by the
            // catch below.
            rowView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.satellites, null, true);
            TextView satellite_status = rowView.findViewById(R.id.satellite_status);
            TextView prn_no = rowView.findViewById(R.id.prn_no);
            TextView signal_lev = rowView.findViewById(R.id.signal_lev);
            TextView sat_azimuth = rowView.findViewById(R.id.sat_azimuth);
            TextView sat_elevation = rowView.findViewById(R.id.sat_elevation);
            ImageView sat_type = rowView.findViewById(R.id.sat_type);
            TextView sat_type_txt = rowView.findViewById(R.id.sat_type_txt);
            // Any exception, such as a position past the end of a shorter array, is swallowed,
            // leaving the row partly filled.
            try {
                if (this.satUsedInFix.get(position) != null) {
                    // Only the exact string "false" marks a satellite as unused; any other
                    // non-null value, such as "true", shows as in use.
                    if (this.satUsedInFix.get(position).equals("false")) {
                        satellite_status.setText("NOT USED by the GPS engine");
                        satellite_status.setTextColor(Color.RED);
                    } else {
                        satellite_status.setText("IN USED by the GPS engine");
                        satellite_status.setTextColor(Color.GREEN);
                    }
                    prn_no.setText("PRN : " + this.satPRN_Svid[position]);
                    signal_lev.setText("Signal Level : " + this.satSnr_CND[position]);
                    sat_azimuth.setText("Azimuth : " + this.satAzimuth[position]);
                    sat_elevation.setText("Elevation : " + this.satElevation[position]);
                    // Starts from the Other icon and label with colour 0. A PRN outside every
                    // range below, such as 40, keeps them.
                    int pic_id = R.drawable.ic_gpsother_icon;
                    int sat_color = 0;
                    sat_type_txt.setText("Other");
                    // The four ranges do not overlap, so at most one branch changes the icon and
                    // label. For example, PRN 70 skips GPS and SBAS and becomes GLONASS.
                    if (this.satPRN_Svid[position] >= 1 && this.satPRN_Svid[position] <= 32) {
                        pic_id = R.drawable.ic_gps_icon;
                        sat_type_txt.setText("GPS");
                    }
                    if (this.satPRN_Svid[position] >= 120 && this.satPRN_Svid[position] <= 151) {
                        pic_id = R.drawable.ic_sbas_icon;
                        sat_type_txt.setText("SBAS");
                    }
                    if (this.satPRN_Svid[position] >= 65 && this.satPRN_Svid[position] <= 96) {
                        pic_id = R.drawable.ic_glonass_icon;
                        sat_type_txt.setText("GLONASS");
                    }
                    if (this.satPRN_Svid[position] >= 201 && this.satPRN_Svid[position] <= 235) {
                        pic_id = R.drawable.ic_beidou;
                        sat_type_txt.setText("Beidou");
                    }
                    // Signal is bucketed by level: below 10 red, 10 to 20 orange, 20 to 30 yellow,
                    // 30 to 50 light green, 50 and up green. Values below -100 also fall to green
                    // through the final else.
                    if (this.satSnr_CND[position] >= -100.0f && this.satSnr_CND[position] < 10.0f) {
                        sat_color = Color.RED;
                    } else if (this.satSnr_CND[position] >= 10.0f && this.satSnr_CND[position] < 20.0f) {
                        sat_color = Color.rgb(255, 128, 0);
                    } else if (this.satSnr_CND[position] >= 20.0f && this.satSnr_CND[position] < 30.0f) {
                        sat_color = Color.YELLOW;
                    } else if (this.satSnr_CND[position] >= 30.0f && this.satSnr_CND[position] < 50.0f) {
                        sat_color = Color.rgb(153, 255, 153);
                    } else if (this.satSnr_CND[position] >= 50.0f && this.satSnr_CND[position] < 100.0f) {
                        sat_color = Color.GREEN;
                    } else {
                        sat_color = Color.GREEN;
                    }
                    // Picasso scales the drawable to fit within 80 by 60 pixels. The chosen bucket
                    // colour then tints the icon and also colours the signal text.
                    Picasso.with(getContext()).load(pic_id).resize(80, 60).centerInside().into(sat_type);
                    sat_type.setColorFilter(sat_color);
                    signal_lev.setTextColor(sat_color);
                }
            } catch (Exception e) {
            }
            return rowView;
        }
        return rowView;
    }
}
