package com.brivora.mygpstool;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link gps_settings#newInstance} factory method to
 * create an instance of this fragment.
 */
public class gps_settings extends Fragment {
    private ImageView setting_remove_ads;
    private volatile boolean saving;

    public gps_settings() {
        // Required empty public constructor
        saving = false;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment. The parameters are not used.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment gps_settings.
     */
    public static gps_settings newInstance(String param1, String param2) {
        gps_settings fragment = new gps_settings();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gps_settings, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Premium state comes from MainActivity.mainActivity, so this fragment depends on that
        // static field being set before its view is created. Premium users never get the
        // remove-ads button.
        boolean mIsPremium = MainActivity.mainActivity.loadData();
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = null;
        if(!mIsPremium) {
            adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
        }

        setting_remove_ads = view.findViewById(R.id.setting_remove_ads);
        setting_remove_ads.setVisibility(mIsPremium?View.GONE:View.VISIBLE);
        setting_remove_ads.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // saving guards against starting a second upgrade flow while one is under way. It
                // is volatile because the background task clears it on another thread.
                if(!saving){
                    // upgrade app
                    MainActivity.mainActivity.onUpgradeAppButtonClicked();
                    saving = true;
                    new SaveAsyncTask().execute();
                }
            }
        });
    }

    // blocks repeated upgrade clicks for three seconds
    class SaveAsyncTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            SystemClock.sleep(3000);
            saving = false;
            return null;
        }
    }
}
