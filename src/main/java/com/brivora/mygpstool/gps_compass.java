/*
 * Fragment showing a rotating compass dial, the heading in degrees, speed, coordinates, fix
 * accuracy, fix time, a compass calibration marker and a GPS status icon. Its data arrives through
 * public methods: updateHeading, AccuracyCampass, setIconGpsSetting and onLocationChanged. The
 * view fields are set in onViewCreated, so calls made before then are skipped or ignored where the
 * methods check for null. A progress view shows until the first location arrives, and then the
 * location panel replaces it.
 */
package com.brivora.mygpstool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class gps_compass extends Fragment {
    /**
     * Argument key for the initial GPS status string ("non", "fix" or "nonfix"), which is applied
     * to the settings icon in onViewCreated.
     */
    private static final String ARG_PARAM1 = "param1";
    private TextView azimuth_dec_view;
    private compass_cal compassCal;
    private TextView compass_acc_view;
    private TextView compass_lat_dec;
    private TextView compass_lat_sec;
    private TextView compass_lng_dec;
    private TextView compass_lng_sec;
    private ImageView compass_state;
    private TextView compass_time_1;
    private TextView compass_time_2;
    private ImageView compass_value_view;
    private View gps_compass_gps_view;
    private View gps_compass_progress;
    private ImageView gps_device_settings;
    private String mParam1;
    /**
     * System short animation duration in ms, read in onCreate and used by showProgress for its
     * fades.
     */
    int shortAnimTime;
    private TextView speed_km_view;
    private View view;
    /**
     * Angle the dial was last rotated to, which is the negated azimuth. The next rotation
     * animation starts from here.
     */
    private float currentDegree = 0.0f;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public static gps_compass newInstance(String param1, String param2) {
        gps_compass fragment = new gps_compass();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.mParam1 = getArguments().getString(ARG_PARAM1);
        }
        // Loaded here rather than in showProgress so it is ready before onViewCreated first shows
        // the progress view.
        this.shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gps_compass, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        this.compass_value_view = view.findViewById(R.id.compass_value_view);
        this.azimuth_dec_view = view.findViewById(R.id.azimuth_dec_view);
        this.speed_km_view = view.findViewById(R.id.speed_km_view);
        this.compass_lat_sec = view.findViewById(R.id.compass_lat_sec);
        this.compass_lng_sec = view.findViewById(R.id.compass_lng_sec);
        this.compass_lat_dec = view.findViewById(R.id.compass_lat_dec);
        this.compass_lng_dec = view.findViewById(R.id.compass_lng_dec);
        this.compass_acc_view = view.findViewById(R.id.compass_acc_view);
        this.compass_time_1 = view.findViewById(R.id.compass_time_1);
        this.compass_time_2 = view.findViewById(R.id.compass_time_2);
        this.gps_compass_progress = view.findViewById(R.id.gps_compass_progress);
        this.gps_compass_gps_view = view.findViewById(R.id.gps_compass_gps_view);
        this.gps_device_settings = view.findViewById(R.id.gps_device_setting);
        // Needs mParam1 to be non-null. Without arguments it stays null and setIconGpsSetting
        // would throw.
        setIconGpsSetting(this.mParam1);
        this.gps_device_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system location settings screen.
                Intent viewIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                gps_compass.this.startActivity(viewIntent);
            }
        });
        this.compass_state = view.findViewById(R.id.compass_status);
        this.compass_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a new dialog and keeps only the latest one, which is the one
                // AccuracyCampass can close.
                gps_compass.this.compassCal = new compass_cal();
                gps_compass.this.compassCal.showDialog(gps_compass.this.getActivity());
            }
        });
        // Starts with accuracy 3, which hides the calibration icon, and with the progress view
        // shown until onLocationChanged runs.
        AccuracyCampass(3);
        showProgress(true);
    }

    public void updateHeading(float azimuth) {
        // Rotates from the last drawn angle to the negated azimuth, pivoting at the view centre.
        // Negating keeps north pointing up as the device turns. Moving from 350 to 10 spins the
        // long way round.
        RotateAnimation ra = new RotateAnimation(this.currentDegree, -azimuth, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // fillAfter keeps the dial at the final angle after the 120 ms animation ends, instead of
        // snapping back.
        ra.setDuration(120L);
        ra.setFillAfter(true);
        if (this.compass_value_view != null) {
            this.compass_value_view.startAnimation(ra);
        }
        // The "#" pattern rounds to whole degrees, so 123.6 shows as "124".
        DecimalFormat f = new DecimalFormat("#");
        if (this.azimuth_dec_view != null) {
            this.azimuth_dec_view.setText(f.format(azimuth));
        }
        // Saved so the next call animates on from where this one ends.
        this.currentDegree = -azimuth;
    }

    public void AccuracyCampass(int acc) {
        if (this.compass_state != null) {
            // An accuracy of 0 or less shows the orange calibration icon. Anything higher hides
            // it and closes an open calibration dialog.
            if (acc <= 0) {
                this.compass_state.setVisibility(View.VISIBLE);
                this.compass_state.setImageResource(R.drawable.ic_compass_need_cal);
                this.compass_state.setColorFilter(Color.rgb(255, 140, 0));
                return;
            }
            this.compass_state.setVisibility(View.GONE);
            // Only the dialog from the most recent tap is closed.
            if (this.compassCal != null) {
                this.compassCal.cancelDialog();
            }
        }
    }

    /**
     * Status must be non-null. Any value other than the three checked leaves the icon unchanged.
     */
    public void setIconGpsSetting(String status) {
        if (this.gps_device_settings != null) {
            if (status.equals("non")) {
                this.gps_device_settings.setImageResource(R.drawable.ic_gps_off);
            }
            if (status.equals("fix")) {
                this.gps_device_settings.setImageResource(R.drawable.ic_gps_fixed);
            }
            if (status.equals("nonfix")) {
                this.gps_device_settings.setImageResource(R.drawable.ic_gps_not_fixed);
            }
        }
    }

    public void onLocationChanged(Location location) {
        DecimalFormat f = new DecimalFormat("#.#####");
        DecimalFormat g = new DecimalFormat("#");
        SimpleDateFormat d1 = new SimpleDateFormat("yyyy.MM.dd G 'at' HH:mm:ss z");
        SimpleDateFormat d2 = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
        if (this.view != null) {
            if (this.speed_km_view != null) {
                // getSpeed is in m/s and 3.6 converts it to km/h. For example, 10 m/s shows as "36
                // km/h".
                this.speed_km_view.setText(g.format(3.6d * location.getSpeed()) + " km/h");
            }
            // Only view is checked. These fields are all assigned in onViewCreated along with it,
            // so they are set whenever view is. FORMAT_SECONDS gives degrees:minutes:seconds, and
            // FORMAT_DEGREES gives decimal degrees, negative for south or west.
            this.compass_lat_sec.setText(Location.convert(location.getLatitude(), Location.FORMAT_SECONDS));
            this.compass_lng_sec.setText(Location.convert(location.getLongitude(), Location.FORMAT_SECONDS));
            this.compass_lat_dec.setText(Location.convert(location.getLatitude(), Location.FORMAT_DEGREES));
            this.compass_lng_dec.setText(Location.convert(location.getLongitude(), Location.FORMAT_DEGREES));
            this.compass_acc_view.setText("My Location Accuracy is " + g.format(location.getAccuracy()) + " m.");
            // getTime is ms since the epoch, shown in two formats in the default locale and time
            // zone.
            this.compass_time_1.setText(d1.format(location.getTime()));
            this.compass_time_2.setText(d2.format(location.getTime()));
            // Each fix ends with the location panel shown, so the first fix removes the progress
            // view.
            showProgress(false);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // Show hides the location panel and reveals the progress view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Visibility is set before each fade starts and set again in the listener when the
            // fade ends.
            this.gps_compass_gps_view.setVisibility(show ? View.GONE : View.VISIBLE);
            this.gps_compass_gps_view.animate().setDuration(this.shortAnimTime).alpha(show ? 0.0f : 1.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    gps_compass.this.gps_compass_gps_view.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
            this.gps_compass_progress.setVisibility(show ? View.VISIBLE : View.GONE);
            this.gps_compass_progress.animate().setDuration(this.shortAnimTime).alpha(show ? 1.0f : 0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    gps_compass.this.gps_compass_progress.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
            return;
        }
        // Below API 13 the panels are switched straight away, with no fade.
        this.gps_compass_progress.setVisibility(show ? View.VISIBLE : View.GONE);
        this.gps_compass_gps_view.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
