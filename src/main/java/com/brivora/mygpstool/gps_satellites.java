/*
 * Shows satellite positions on a rotating sky view and a horizontal bar graph, the counts of all
 * and in-use satellites, and the latest position fix, with a spinner over each section until its
 * first data arrives. The host pushes data in through setSatelliteInfo, onLocationChanged and
 * updateHeading. The first two touch views only once onViewCreated has stored the root view, and
 * onCreate must run before onViewCreated so the fade duration and activity are set. Tapping either
 * count sets show_all_sat_no and raises the satellite spinner again. The next setSatelliteInfo
 * call then picks the full set or the in-use subset of the parallel arrays and lowers the spinner.
 */
package com.brivora.mygpstool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link gps_satellites#newInstance} factory method to
 * create an instance of this fragment.
 */
public class gps_satellites extends Fragment {
    /**
     * Root view, stored in onViewCreated; setSatelliteInfo and onLocationChanged treat null as
     * layout not ready and skip all work.
     */
    private View view = null;

    private String TAG = "gps_satellites";

    /**
     * Host activity captured in onCreate; used as the context when the bar-graph adapter is first
     * built.
     */
    private FragmentActivity activity;
    private TextView lat_dec_view;
    private TextView lng_dec_view;
    private TextView gps_sat_acc_view;
    private satellite_view sat_view;
    private ImageView inuse_sat_view;

    private ImageView all_sat_view;
    private RecyclerView sat_horizontal_view;
    private ListView list;
    private TextView gps_sat_time_view;
    private TextView all_sat_text;
    private TextView inuse_sat_text;
    /**
     * Number of entries in the last satUsedInFix list, shown in all_sat_text.
     */
    private int all_sat_no = 0;

    /**
     * Satellites in the last update whose used flag is anything other than the exact string
     * "false".
     */
    private int fix_sat_no = 0;

    /**
     * True shows every satellite in the sky view and bar graph, false only the ones used in the
     * fix; the selected count icon is tinted pink (255,153,153) and the other white.
     */
    private boolean show_all_sat_no = true;

    // show progress
    private View gps_sat_satellites;
    /**
     * Spinner over the satellite section gps_sat_satellites, switched by showProgress.
     */
    private View gps_sat_progress;
    /**
     * Second spinner, over the position layout layout_sat_gps; switched by showProgress_1 and
     * lowered by the first location fix.
     */
    private View gps_sat_progress_1;
    private View layout_sat_gps;
    /**
     * Platform short animation duration in milliseconds, used for every fade in this fragment.
     */
    int shortAnimTime;

    // compass arrow to rotate
    private float currentDegree = 0f;
    /**
     * Created on the first setSatelliteInfo call and reused, so later updates only swap its data
     * and notify.
     */
    private SatelliteBarGraph satelliteBarGraph;


    public gps_satellites() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment. The parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment gps_satellites.
     */
    public static gps_satellites newInstance(String param1, String param2) {
        // The two parameters are ignored; the fragment gets an empty arguments bundle.
        gps_satellites fragment = new gps_satellites();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because showProgress runs at the end of onViewCreated, which comes after
        // onCreate, and needs this duration.
        shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        activity = getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gps_satellites, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG,"onViewCreated");
        // Setting this enables the data methods, which return early while view is null.
        this.view = view;

        // show progress
        gps_sat_progress         = view.findViewById(R.id.gps_sat_progress);
        gps_sat_satellites       = view.findViewById(R.id.gps_sat_satellites);
        gps_sat_progress_1       = view.findViewById(R.id.gps_sat_progress_1);
        layout_sat_gps           = view.findViewById(R.id.layout_sat_gps);

        sat_view            = view.findViewById(R.id.sat_view);
        inuse_sat_view      = view.findViewById(R.id.inuse_sat_view);
        all_sat_view        = view.findViewById(R.id.all_sat_view);
        inuse_sat_text      = view.findViewById(R.id.inuse_sat_text);
        all_sat_text        = view.findViewById(R.id.all_sat_text);

        lat_dec_view        = view.findViewById(R.id.lat_dec_view);
        lng_dec_view        = view.findViewById(R.id.lng_dec_view);

        gps_sat_acc_view    = view.findViewById(R.id.gps_sat_acc_view);
        gps_sat_time_view   = view.findViewById(R.id.gps_sat_time_view);

        sat_horizontal_view = view.findViewById(R.id.list_bar_graph);
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        // Lays the bar graph out as a single horizontally scrolling row.
        sat_horizontal_view.setLayoutManager(horizontalLayoutManagaer);

        // The initial tint follows show_all_sat_no, which starts true, so the all-satellites icon
        // starts pink.
        all_sat_view.setColorFilter(show_all_sat_no?(Color.rgb(255, 153, 153)):(Color.rgb(255, 255, 255)));
        inuse_sat_view.setColorFilter(show_all_sat_no?(Color.rgb(255, 255, 255)):(Color.rgb(255, 153, 153)));

        View in_use_sat_table = view.findViewById(R.id.in_use_sat_view);
        in_use_sat_table.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag and tints change here; the spinner stays up until the next
                // setSatelliteInfo call redraws with the in-use subset.
                showProgress(true);
                show_all_sat_no = false;
                all_sat_view.setColorFilter(show_all_sat_no?(Color.rgb(255, 153, 153)):(Color.rgb(255, 255, 255)));
                inuse_sat_view.setColorFilter(show_all_sat_no?(Color.rgb(255, 255, 255)):(Color.rgb(255, 153, 153)));
            }
        });

        View all_sat_table = view.findViewById(R.id.all_sat_click_view);
        all_sat_table.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(true);
                show_all_sat_no = true;
                all_sat_view.setColorFilter(show_all_sat_no?(Color.rgb(255, 153, 153)):(Color.rgb(255, 255, 255)));
                inuse_sat_view.setColorFilter(show_all_sat_no?(Color.rgb(255, 255, 255)):(Color.rgb(255, 153, 153)));
            }
        });

        // Both spinners start up; the satellite one is lowered by the first setSatelliteInfo call
        // and the position one by the first onLocationChanged call.
        showProgress(true);
        showProgress_1(true);
    }

    // rotates the satellite view to follow the heading
    public void updateHeading(float azimuth) {
        // The rotation runs from the angle left by the previous call to the negative azimuth,
        // around the view's centre, so the sky view turns against the heading; for example azimuth
        // 90 rotates it to -90 degrees.
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                -azimuth,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        // A short 50 ms step; setFillAfter keeps the view at the end angle instead of snapping
        // back when the animation ends.
        ra.setDuration(50);
        ra.setFillAfter(true);
        if(sat_view != null) {
            sat_view.startAnimation(ra);
        }
        // Remembered so the next call starts its rotation where this one ended rather than from 0.
        currentDegree = -azimuth;

        if(sat_view != null) {
            // The raw azimuth is also handed to the view itself and a redraw is requested.
            sat_view.setAzimuth(azimuth);
            sat_view.invalidate();
        }
    }

    public void setSatelliteInfo(List<String> satUsedInFix, int[] satPRN_Svid, float[] satAzimuth, float[] satElevation, float[] satSnr_CND) {
        if(view != null) {
            // satUsedInFix sets the count; the other arrays must be at least this long, since the
            // same index is read from each.
            all_sat_no = satUsedInFix.size();
            all_sat_text.setText(all_sat_no + "");

            fix_sat_no = 0;
            // The first pass only counts, so the filtered arrays below can be sized exactly; a
            // null entry in the list would throw here.
            for(int i=0; i<satUsedInFix.size(); i++) {
                String used = satUsedInFix.get(i);
                // Any string except exactly "false" counts as in use; for example
                // ["true","false","true"] gives 3 in total and 2 in use.
                if (!used.equals("false")) {
                    fix_sat_no++;
                }
            }
            inuse_sat_text.setText(fix_sat_no + "");

            List<String> satUsedInFix_t = new ArrayList<>();
            int[] satPRN_Svid_t = new int[fix_sat_no];
            float[] satAzimuth_t = new float[fix_sat_no];
            float[] satElevation_t = new float[fix_sat_no];
            float[] satSnr_CND_t = new float[fix_sat_no];

            // The second pass copies the in-use entries in order, so in the example input indexes
            // 0 and 2 land at 0 and 1; idx ends equal to fix_sat_no because both passes use the
            // same test.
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

            // Both subsets are built on every call; show_all_sat_no picks which one the sky view
            // and the bar graph receive.
            if(sat_view != null){
                if(show_all_sat_no) {
                    sat_view.setSatelliteInfo(satUsedInFix, satPRN_Svid, satAzimuth, satElevation, satSnr_CND);
                } else {
                    sat_view.setSatelliteInfo(satUsedInFix_t, satPRN_Svid_t, satAzimuth_t, satElevation_t, satSnr_CND_t);
                }
                sat_view.invalidate();
            }

            // The adapter is created and attached once; later calls replace its data and notify,
            // keeping the same adapter instance on the RecyclerView.
            if(satelliteBarGraph == null){
                satelliteBarGraph = new SatelliteBarGraph(activity);
                if(show_all_sat_no) {
                    satelliteBarGraph.SetData(satUsedInFix, satPRN_Svid, satAzimuth, satElevation, satSnr_CND);
                } else {
                    satelliteBarGraph.SetData(satUsedInFix_t, satPRN_Svid_t, satAzimuth_t, satElevation_t, satSnr_CND_t);
                }
                sat_horizontal_view.setAdapter(satelliteBarGraph);

            } else {
                if(show_all_sat_no) {
                    satelliteBarGraph.SetData(satUsedInFix, satPRN_Svid, satAzimuth, satElevation, satSnr_CND);
                } else {
                    satelliteBarGraph.SetData(satUsedInFix_t, satPRN_Svid_t, satAzimuth_t, satElevation_t, satSnr_CND_t);
                }
                satelliteBarGraph.notifyDataSetChanged();
            }
            // Lowers the spinner raised at startup or by a toggle tap.
            showProgress(false);
        }
    }

    /**
     * Like setSatelliteInfo, does nothing until onViewCreated has set the views, so a fix that
     * arrives before the layout exists is dropped.
     */
    public void onLocationChanged(Location location) {
        // df rounds accuracy to whole metres (4.6 becomes 5); df1 keeps up to five decimals, so
        // 52.1234567 shows as 52.12346.
        DecimalFormat df = new DecimalFormat("#");
        DecimalFormat df1 = new DecimalFormat("#.#####");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss z");
        SimpleDateFormat sdf2 = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");

        if(view != null) {
            lat_dec_view.setText("" + df1.format(location.getLatitude()));
            lng_dec_view.setText("" + df1.format(location.getLongitude()));
            gps_sat_acc_view.setText("My Location Accuracy is " + df.format(location.getAccuracy()) + " m.");
            // The location time is in epoch milliseconds, which the date format accepts as a
            // Number.
            gps_sat_time_view.setText(sdf2.format(location.getTime()));
            // Lowers the position spinner raised in onViewCreated.
            showProgress_1(false);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // With show true the satellites become INVISIBLE, keeping their space, and the spinner
            // VISIBLE; with show false the satellites become VISIBLE and the spinner GONE.
            int sat_visibility_state = 0;
            int prog_visibility_state = 0;
            if (show){
                sat_visibility_state = View.INVISIBLE;
                prog_visibility_state = View.VISIBLE;
            } else {
                sat_visibility_state = View.VISIBLE;
                prog_visibility_state = View.GONE;
            }

            // Visibility is set before the fade so a view that is being shown is seen fading in;
            // the end listener applies the same final state again once the alpha animation
            // finishes.
            gps_sat_satellites.setVisibility(sat_visibility_state);
            gps_sat_satellites.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    gps_sat_satellites.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                }
            });

            // The spinner fades the opposite way: to alpha 1 when shown and to 0 when hidden.
            gps_sat_progress.setVisibility(prog_visibility_state);
            gps_sat_progress.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    gps_sat_progress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            gps_sat_progress.setVisibility(show ? View.VISIBLE : View.GONE);
            gps_sat_satellites.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress_1(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // In both branches the GPS layout is hidden while loading.
            layout_sat_gps.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            // Fades the position layout to alpha 0 while loading and back to 1 once a fix arrives.
            layout_sat_gps.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    layout_sat_gps.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
                }
            });

            // The spinner is GONE when hidden, so it takes no space once the position layout is
            // shown.
            gps_sat_progress_1.setVisibility(show ? View.VISIBLE : View.GONE);
            gps_sat_progress_1.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    gps_sat_progress_1.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            layout_sat_gps.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
            gps_sat_progress_1.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Callback for interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
