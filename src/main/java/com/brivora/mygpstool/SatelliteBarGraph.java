/*
 * Draws one bar per satellite in a RecyclerView: the bar height grows with signal level, its tint
 * uses the same buckets as the satellite list, and a label shows the PRN. SetData stores the flag
 * list and four parallel arrays; getItemCount takes the row count from the list, and
 * onBindViewHolder indexes the arrays by position. SetData has to run before the first layout,
 * because the list is null until then.
 */
package com.brivora.mygpstool;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class SatelliteBarGraph extends RecyclerView.Adapter<SatelliteBarGraph.DataObjectHolder> {
    /**
     * Screen density from the constructor's context, used to turn bar heights in dp into pixels.
     */
    private final float scale;
    private float[] satAzimuth;
    private float[] satElevation;
    private int[] satPRN_Svid;
    private float[] satSnr_CND;
    private List<String> satUsedInFix;

    SatelliteBarGraph(@NonNull Context context) {
        this.scale = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Replaces references only; it does not notify the RecyclerView of the change.
     */
    void SetData(List<String> satUsedInFix, int[] satPRN_Svid, float[] satAzimuth, float[] satElevation, float[] satSnr_CND) {
        this.satUsedInFix = satUsedInFix;
        this.satPRN_Svid = satPRN_Svid;
        this.satAzimuth = satAzimuth;
        this.satElevation = satElevation;
        this.satSnr_CND = satSnr_CND;
    }

    /**
     * Caches the PRN label and bar image of one row so binding needs no view lookups. Its click
     * handler does nothing.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView prn_bar;
        private ImageView sat_signal_bar;

        public DataObjectHolder(View itemView) {
            super(itemView);
            this.prn_bar = itemView.findViewById(R.id.prn_bar);
            this.sat_signal_bar = itemView.findViewById(R.id.sat_signal_bar);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    @NonNull
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sat_bar_graph, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataObjectHolder holder, int position) {
        int sat_color;
        // Same thresholds as SatelliteAdapter: red below 10, orange below 20, yellow below 30,
        // light green below 50, green otherwise.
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
        holder.sat_signal_bar.setColorFilter(sat_color);
        // Pixel height is (4 + signal / 2) dp times density, plus 0.5 and truncated. For example,
        // signal 30 on density 2 gives (4 + 15) * 2 + 0.5 = 38.5, so the bar is 38 px tall.
        holder.sat_signal_bar.getLayoutParams().height = (int) ((4.0f + (this.satSnr_CND[position] / 2.0f)) * this.scale + 0.5f);
        // Concatenating with an empty string turns the int PRN into text.
        holder.prn_bar.setText("" + this.satPRN_Svid[position]);
    }

    @Override
    public int getItemCount() {
        // satUsedInFix is null until SetData runs, so calling this earlier throws
        // NullPointerException.
        return this.satUsedInFix.size();
    }
}
