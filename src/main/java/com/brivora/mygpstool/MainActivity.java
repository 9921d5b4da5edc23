/*
 * Feeds live GPS fixes, GNSS satellite status and compass heading into four screen fragments, and
 * stores a premium flag once a Play Billing purchase completes. onCreate builds every fragment
 * once and keeps the ones that take data in fields, so each callback writes straight into them.
 * Fixes go to the compass, satellites, table and map screens. Satellite status goes to the sky
 * plot and the table, and heading goes to the compass and the sky plot. Location and GNSS updates
 * start only when fine location is granted, either at creation or in the permission result, and
 * stop in onDestroy; the sensor listener follows onResume and onPause. The upgrade path connects,
 * queries the product and launches the flow, and onPurchasesUpdated writes the flag that loadData
 * reads.
 */
package com.brivora.mygpstool;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hosts the five screens as titled pages and feeds them the GPS fixes, the GNSS status and the
 * compass heading; it also runs the premium upgrade through Play Billing.
 */
public class MainActivity extends FragmentActivity implements LocationListener, SensorEventListener, PurchasesUpdatedListener {
    /**
     * Set in onCreate to the newest instance; StartTest checks that it is the launched activity.
     */
    public static MainActivity mainActivity;

    /**
     * Product id sent to the SKU query and matched against purchased SKUs in onPurchasesUpdated.
     */
    private static final String SKU_PREMIUM = "premium";
    /**
     * Preference key for the premium flag. It is the same string as the product id, but the two
     * are used separately.
     */
    private static final String KEY_PREMIUM = "premium";
    /**
     * Request code that onRequestPermissionsResult must see before it starts the location feed.
     */
    private static final int REQUEST_LOCATION = 1;

    /**
     * The fragments are held here so the listener callbacks can push data into them without
     * looking them up.
     */
    private gps_compass compass;
    private gps_satellites satellites;
    private gps_table table;
    private mMap map;
    private LocationManager locationManager;
    private SensorManager sensorManager;
    private BillingClient billingClient;
    /**
     * Scratch buffers reused on every sensor event: a 3x3 rotation matrix and the azimuth, pitch
     * and roll in radians.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] orientation = new float[3];

    /**
     * Rebuilds five parallel arrays on each status, where index i describes the same satellite in
     * every array.
     */
    private final GnssStatus.Callback gnssStatusCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(@NonNull GnssStatus status) {
            int count = status.getSatelliteCount();
            // Holds "true" or "false" per satellite; both screens receive these strings rather
            // than booleans.
            List<String> satUsedInFix = new ArrayList<>();
            int[] satPRN_Svid = new int[count];
            float[] satAzimuth = new float[count];
            float[] satElevation = new float[count];
            float[] satSnr_CND = new float[count];
            for (int i = 0; i < count; i++) {
                satUsedInFix.add(String.valueOf(status.usedInFix(i)));
                // The screens classify by the older GPS status numbering, where GLONASS starts at
                // 65 and BeiDou at 201.
                satPRN_Svid[i] = status.getSvid(i);
                if (status.getConstellationType(i) == GnssStatus.CONSTELLATION_GLONASS) {
                    // Example: GLONASS svid 3 becomes 67.
                    satPRN_Svid[i] += 64;
                }
                if (status.getConstellationType(i) == GnssStatus.CONSTELLATION_BEIDOU) {
                    // Example: BeiDou svid 7 becomes 207, while GPS 5 and SBAS 131 keep their svid
                    // unchanged.
                    satPRN_Svid[i] += 200;
                }
                satAzimuth[i] = status.getAzimuthDegrees(i);
                satElevation[i] = status.getElevationDegrees(i);
                // C/N0 in dB-Hz is what the screens show as signal level.
                satSnr_CND[i] = status.getCn0DbHz(i);
            }
            // Both screens receive the same array instances; the table also receives the activity
            // itself.
            satellites.setSatelliteInfo(satUsedInFix, satPRN_Svid, satAzimuth, satElevation, satSnr_CND);
            table.setSatelliteInfo(MainActivity.this, satUsedInFix, satPRN_Svid, satAzimuth, satElevation, satSnr_CND);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainActivity = this;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        // The compass starts with the same icon keys the provider callbacks use: "nonfix" when GPS
        // is on but has no fix yet, "non" when it is off.
        compass = gps_compass.newInstance(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? "nonfix" : "non", "");
        satellites = gps_satellites.newInstance("", "");
        table = gps_table.newInstance("", "");
        map = mMap.newInstance();
        // Page order must match the titles array below, because position i indexes both arrays.
        final Fragment[] pages = {compass, satellites, table, map, gps_settings.newInstance("", "")};
        final int[] titles = {R.string.title_compass, R.string.title_satellites, R.string.title_table, R.string.title_map, R.string.title_settings};
        ViewPager pager = findViewById(R.id.pager);
        // Every page stays alive, so the feeds reach the screens that are not in front.
        pager.setOffscreenPageLimit(pages.length - 1);
        // getItem returns the instances built above rather than new ones, so the fields and the
        // pager refer to the same fragments.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });

        // Without the permission nothing is started here; the feed waits for
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. An empty result from a cancelled dialog, or a denial,
        // leaves every feed off.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocation();
            // The map was handed over before the permission came, so it attaches its listeners now.
            map.getMapAsync(map);
        }
    }

    private void startLocation() {
        // GPS provider only, with a 1000 ms minimum interval and 0 m minimum distance, so fixes
        // arrive at most once a second whether or not the device moves.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
        locationManager.registerGnssStatusCallback(gnssStatusCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Devices without a rotation-vector sensor get no heading, and the compass simply never
        // turns.
        Sensor rotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotationVector != null) {
            sensorManager.registerListener(this, rotationVector, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        // Location and GNSS listeners outlive onPause, unlike the sensor, so the screens keep
        // updating while the activity is in the background.
        locationManager.removeUpdates(this);
        locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Any fix switches the icon to "fix" before the screens see the location.
        compass.setIconGpsSetting("fix");
        compass.onLocationChanged(location);
        satellites.onLocationChanged(location);
        table.onLocationChanged(location);
        map.onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Turning GPS back on shows "nonfix" until the next fix arrives.
        compass.setIconGpsSetting("nonfix");
    }

    @Override
    public void onProviderDisabled(String provider) {
        compass.setIconGpsSetting("non");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        SensorManager.getOrientation(rotationMatrix, orientation);
        // Converts radians to degrees and wraps into 0..360. Example: an azimuth of -90 degrees
        // gives (-90 + 360) % 360 = 270, and +90 gives 450 % 360 = 90.
        float azimuth = (float) ((Math.toDegrees(orientation[0]) + 360) % 360);
        compass.updateHeading(azimuth);
        satellites.updateHeading(azimuth);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // The raw SensorManager accuracy status is passed on; the compass decides when calibration
        // is needed.
        compass.AccuracyCampass(accuracy);
    }

    /**
     * The premium state that a purchase saved.
     */
    public boolean loadData() {
        // getPreferences uses a file private to this activity and defaults to false, so the app
        // reads as unpaid until a purchase writes the flag.
        return getPreferences(MODE_PRIVATE).getBoolean(KEY_PREMIUM, false);
    }

    /**
     * Starts the purchase of the premium product: connect, query the product, launch the flow.
     */
    public void onUpgradeAppButtonClicked() {
        // Each tap builds and connects a client with this activity as its listener, so purchase
        // results arrive in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // A failed connection ends in the same toast as a failed query or launch.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    upgradeUnavailable();
                    return;
                }
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(SKU_PREMIUM))
                        .setType(BillingClient.SkuType.INAPP).build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult result, List<SkuDetails> skuDetailsList) {
                        // Short-circuit order matters: the flow launches only after an OK query
                        // with a non-empty list, using its first entry. A failure at any of the
                        // three steps shows the toast.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK
                                || skuDetailsList == null || skuDetailsList.isEmpty()
                                || billingClient.launchBillingFlow(MainActivity.this, BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetailsList.get(0)).build()).getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            upgradeUnavailable();
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void upgradeUnavailable() {
        // Billing callbacks may run off the main thread, so the toast is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, R.string.upgrade_unavailable, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        // Cancelled or failed results, and a null list, leave the stored flag unchanged.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Only a purchase that contains the premium SKU and is already PURCHASED sets the
            // flag; a pending purchase is skipped.
            if (purchase.getSkus().contains(SKU_PREMIUM) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                getPreferences(MODE_PRIVATE).edit().putBoolean(KEY_PREMIUM, true).apply();
            }
        }
    }
}
