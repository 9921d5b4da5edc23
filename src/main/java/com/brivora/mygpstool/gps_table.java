/*
 * Lists satellites through SatelliteAdapter, with counts of all and in-use satellites and two
 * toggles that choose which set the list holds. The host pushes data through setSatelliteInfo,
 * which does nothing until onViewCreated has stored the root view; onCreate must run before
 * onViewCreated so the fade duration is set. A spinner replaces the list at startup and after each
 * toggle tap. The next setSatelliteInfo call removes it, after building both the full and the
 * in-use arrays and handing the selected set to the adapter.
 */
package com.brivora.mygpstool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link gps_table#newInstance} factory method to
 * create an instance of this fragment.
 */
public class gps_table extends Fragment {
    /**
     * Root view set in onViewCreated; setSatelliteInfo skips all work while it is null.
     */
    private View view = null;
    private String TAG = "gps_table";

    private ListView list;
    /**
     * Created on the first setSatelliteInfo call with whichever set is selected, then reused.
     */
    private SatelliteAdapter satelliteAdapter = null;

    /**
     * Entry count of the last satUsedInFix list.
     */
    private int all_sat_no = 0;
    private TextView all_sat_no_table;
    private ImageView all_sat;

    /**
     * Entries of the last update whose flag is not exactly "false".
     */
    private int fix_sat_no = 0;
    private TextView in_use_sat_no_table;
    private ImageView fix_sat;
    /**
     * True lists every satellite, false only those used in the fix; the selected icon is tinted
     * pink (255,153,153) and the other white.
     */
    private boolean show_all_sat_no = true;

    // show progress
    private View gps_table_satellites;
    /**
     * Spinner shown in place of gps_table_satellites by showProgress.
     */
    private View gps_table_progress;
    /**
     * Platform short animation time in milliseconds, read in onCreate, before showProgress first
     * runs at the end of onViewCreated.
     */
    int shortAnimTime;

    public gps_table() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment. The parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment gps_table.
     */
    public static gps_table newInstance(String param1, String param2) {
        // The parameters are ignored; the arguments are an empty bundle.
        gps_table fragment = new gps_table();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gps_table, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG,"onViewCreated");
        // Enables setSatelliteInfo, which returns early while view is null.
        this.view = view;

        // show progress
        gps_table_satellites     = view.findViewById(R.id.gps_table_satellites);
        gps_table_progress       = view.findViewById(R.id.gps_table_progress);

        list                = view.findViewById(R.id.list_satellites);
        all_sat_no_table    = view.findViewById(R.id.all_sat_no_table);
        in_use_sat_no_table = view.findViewById(R.id.in_use_sat_no_table);
        all_sat             = view.findViewById(R.id.all_sat_button_table);
        fix_sat             = view.findViewById(R.id.in_use_button_tabel);
        all_sat.setColorFilter(show_all_sat_no?(Color.rgb(255, 153, 153)):(Color.rgb(255, 255, 255)));
        fix_sat.setColorFilter(show_all_sat_no?(Color.rgb(255, 255, 255)):(Color.rgb(255, 153, 153)));

        View in_use_sat_table = view.findViewById(R.id.in_use_sat_table);
        in_use_sat_table.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag and tints change here; the list keeps its old rows under the
                // spinner until the next setSatelliteInfo call.
                showProgress(true);
                show_all_sat_no = false;
                all_sat.setColorFilter(show_all_sat_no?(Color.rgb(255, 153, 153)):(Color.rgb(255, 255, 255)));
                fix_sat.setColorFilter(show_all_sat_no?(Color.rgb(255, 255, 255)):(Color.rgb(255, 153, 153)));
            }
        });

        View all_sat_table = view.findViewById(R.id.all_sat_table);
        all_sat_table.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(true);
                show_all_sat_no = true;
                all_sat.setColorFilter(show_all_sat_no?(Color.rgb(255, 153, 153)):(Color.rgb(255, 255, 255)));
                fix_sat.setColorFilter(show_all_sat_no?(Color.rgb(255, 255, 255)):(Color.rgb(255, 153, 153)));
            }
        });
        // The spinner stays up until the first satellite update arrives.
        showProgress(true);
    }

    public void onLocationChanged(Location location) {
        DecimalFormat df1 = new DecimalFormat("#.#");
    }

    /**
     * The activity is used only as the context when the adapter is first created; later calls
     * ignore it.
     */
    public void setSatelliteInfo(Activity activity, List<String> satUsedInFix, int[] satPRN_Svid, float[] satAzimuth, float[] satElevation, float[] satSnr_CND) {
        if(view != null) {
            // The other arrays must be at least as long as satUsedInFix, since each index is read
            // from all of them.
            all_sat_no = satUsedInFix.size();
            all_sat_no_table.setText(all_sat_no + "");

            fix_sat_no = 0;
            // Counting first lets the filtered arrays be sized exactly; for example the flags
            // ["true","false","true"] give 3 in total and 2 in use.
            for(int i=0; i<satUsedInFix.size(); i++) {
                String used = satUsedInFix.get(i);
                if (!used.equals("false")) {
                    fix_sat_no++;
                }
            }
            in_use_sat_no_table.setText(fix_sat_no + "");

            List<String> satUsedInFix_t = new ArrayList<>();
            int[] satPRN_Svid_t = new int[fix_sat_no];
            float[] satAzimuth_t = new float[fix_sat_no];
            float[] satElevation_t = new float[fix_sat_no];
            float[] satSnr_CND_t = new float[fix_sat_no];

            // Copies the in-use entries in order, so in the example input indexes 0 and 2 become 0
            // and 1; idx finishes at fix_sat_no because both loops use the same test.
            int idx = 0;
            for(int i=0; i<satUsedInFix.size(); i++) {
                String used = satUsedInFix.get(i);
                if(!used.equals("false")) {
                    satUsedInFix_t.add(satUsedInFix.get(i));
                    satPRN_Svid_t[idx] = satPRN_Svid[i];
                    satAzimuth_t[idx] = satAzimuth[i];
                    satElevation_t[idx] = satElevation[i];
                    satSnr_CND_t[idx] = satSnr_CND[i];
                    idx++;
                }
            }

            // Both subsets are built on every call; show_all_sat_no decides which one the list
            // receives.
            if(show_all_sat_no) {
                if(satelliteAdapter == null){
                    satelliteAdapter = new SatelliteAdapter(activity, R.layout.satellites,
                            satUsedInFix, satPRN_Svid, satAzimuth, satElevation, satSnr_CND);
                    list.setAdapter(satelliteAdapter);
                } else {
                    // Later calls clear the adapter, pass the new parallel arrays through
                    // dataChanged, refill its items from the matching list with addAll and then
                    // notify, so the rows and the arrays come from the same update.
                    satelliteAdapter.clear();
                    satelliteAdapter.dataChanged(satUsedInFix, satPRN_Svid, satAzimuth, satElevation, satSnr_CND);
                    satelliteAdapter.addAll(satUsedInFix);
                    satelliteAdapter.notifyDataSetChanged();
                }
            } else {
                if(satelliteAdapter == null){
                    satelliteAdapter = new SatelliteAdapter(activity, R.layout.satellites,
                            satUsedInFix_t, satPRN_Svid_t, satAzimuth_t, satElevation_t, satSnr_CND_t);
                    list.setAdapter(satelliteAdapter);
                } else {
                    satelliteAdapter.clear();
                    satelliteAdapter.dataChanged(satUsedInFix_t, satPRN_Svid_t, satAzimuth_t, satElevation_t, satSnr_CND_t);
                    satelliteAdapter.addAll(satUsedInFix_t);
                    satelliteAdapter.notifyDataSetChanged();
                }
            }
            // Removes the spinner raised at startup or by a toggle tap.
            showProgress(false);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // While loading, the list area becomes GONE rather than INVISIBLE, so it gives up its
            // space to the spinner.
            int sat_visibility_state = 0;
            int prog_visibility_state = 0;

            if (show){
                sat_visibility_state = View.GONE;
                prog_visibility_state = View.VISIBLE;
            } else {
                sat_visibility_state = View.VISIBLE;
                prog_visibility_state = View.GONE;
            }

            // Visibility is set before the fade and set again in the end listener to the same
            // final state for this call.
            gps_table_satellites.setVisibility(sat_visibility_state);
            gps_table_satellites.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    gps_table_satellites.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            gps_table_progress.setVisibility(prog_visibility_state);
            // The spinner fades the opposite way: to alpha 1 when shown and to 0 when hidden.
            gps_table_progress.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    gps_table_progress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            gps_table_progress.setVisibility(show ? View.VISIBLE : View.GONE);
            // Below API 13 the switch is immediate, with no fade.
            gps_table_satellites.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
