/*
 * Checks MainActivity's startup: five titled pages, the permission request, and the remove-ads
 * button on the settings page. With and without a stored premium flag, it checks both how the
 * button behaves and whether it is shown.
 */
package com.brivora.mygpstool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void startsWithFiveTitledPagesAndAsksForLocation() {
        start(false, true);
        // onCreate stores the launched instance in the static field.
        assertSame(activity, MainActivity.mainActivity);
        ViewPager pager = view(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        String[] titles = {"Compass", "Satellites", "Table", "Map", "Settings"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }
        // The offscreen limit keeps all five fragments attached.
        assertEquals(5, activity.getSupportFragmentManager().getFragments().size());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void removeAdsTriesThePurchaseAndStaysUnpaid() {
        // The three seconds that block repeated taps run on the test's own background queue.
        final List<Runnable> background = new ArrayList<>();
        // Tasks are held instead of run, so the time-out after the first tap stays pending while
        // the test taps again.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                background.add(task);
            }
        });
        start(true, true);
        View removeAds = view(R.id.setting_remove_ads);
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        click(R.id.setting_remove_ads);
        // The second tap falls inside the block, so only one purchase attempt runs and one toast
        // is shown.
        click(R.id.setting_remove_ads);
        assertEquals(activity.getString(R.string.upgrade_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(activity.loadData());

        long before = SystemClock.uptimeMillis();
        // Running the held task advances the clock by exactly 3000 ms, after which a tap starts a
        // new attempt.
        background.remove(0).run();
        idle();
        assertEquals(3000, SystemClock.uptimeMillis() - before);
        click(R.id.setting_remove_ads);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.loadData());
    }

    @Test
    public void premiumUserSeesNoRemoveAdsButton() {
        // getPreferences on MainActivity uses a file named after the activity, so writing
        // "premium" there makes the app start as paid.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit().putBoolean("premium", true).commit();
        start(true, true);
        assertTrue(activity.loadData());
        assertEquals(View.GONE, view(R.id.setting_remove_ads).getVisibility());
    }
}
