package com.brivora.mygpstool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void startsWithFiveTitledPagesAndAsksForLocation() {
        start(false, true);
        assertSame(activity, MainActivity.mainActivity);
        ViewPager pager = view(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        String[] titles = {"Compass", "Satellites", "Table", "Map", "Settings"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }
        assertEquals(5, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void removeAdsTriesThePurchaseAndStaysUnpaid() throws Exception {
        start(true, true);
        View removeAds = view(R.id.setting_remove_ads);
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        removeAds.performClick();
        removeAds.performClick();
        Thread.sleep(500);
        idle();
        assertEquals(activity.getString(R.string.upgrade_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(activity.loadData());
    }

    @Test
    public void premiumUserSeesNoRemoveAdsButton() {
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit().putBoolean("premium", true).commit();
        start(true, true);
        assertTrue(activity.loadData());
        assertEquals(View.GONE, view(R.id.setting_remove_ads).getVisibility());
    }
}
