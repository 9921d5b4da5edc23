/*
 * Simulates one GNSS status with four satellites, two of them used in the fix, and reads the
 * result back from the sky plot's drawn text, the bar graph and the table rows. Between status
 * updates the tests flip the all and in-use switches on the satellite and table screens. Each
 * switch takes effect on the next status, so status() is sent again after every click.
 */
package com.brivora.mygpstool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.GnssStatus;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

public class SatelliteFeedTest extends AppTest {

    private void status() {
        shadowOf(locationManager()).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 45, 60, 30, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GLONASS, 3, 15, 20, 200, true, true, false, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_SBAS, 131, 25, 40, 120, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_BEIDOU, 7, 55, 10, 300, true, true, false, false, 0, false, 0)
                .build());
        idle();
    }

    @Test
    public void skyPlotBarsAndCountsFollowTheSwitches() {
        start(true, true);
        status();
        assertEquals("4", text(R.id.all_sat_text));
        assertEquals("2", text(R.id.inuse_sat_text));
        assertEquals(View.VISIBLE, view(R.id.gps_sat_satellites).getVisibility());
        // PRNs after offsets: GLONASS 3+64 = 67 and BeiDou 7+200 = 207.
        assertEquals("5 67 131 207", skyPlotLabels());
        assertEquals("5 67 131 207", bars());

        click(R.id.in_use_sat_view);
        // After the switch, a progress indicator shows until the next status arrives.
        assertEquals(View.VISIBLE, view(R.id.gps_sat_progress).getVisibility());
        status();
        assertEquals("5 131", skyPlotLabels());
        assertEquals("5 131", bars());
        // The total still counts all four satellites while only the two in-use ones are drawn.
        assertEquals("4", text(R.id.all_sat_text));

        click(R.id.all_sat_click_view);
        status();
        assertEquals("5 67 131 207", skyPlotLabels());
        assertEquals("5 67 131 207", bars());
    }

    @Test
    public void tableRowsFollowTheSwitches() {
        start(true, true);
        status();
        assertEquals("4", text(R.id.all_sat_no_table));
        assertEquals("2", text(R.id.in_use_sat_no_table));
        // Signal level is C/N0, and the row type follows the PRN range: 67 is GLONASS, 131 SBAS
        // and 207 Beidou.
        assertEquals("IN USED by the GPS engine|PRN : 5|GPS|Signal Level : 45.0|Azimuth : 30.0|Elevation : 60.0\n"
                + "NOT USED by the GPS engine|PRN : 67|GLONASS|Signal Level : 15.0|Azimuth : 200.0|Elevation : 20.0\n"
                + "IN USED by the GPS engine|PRN : 131|SBAS|Signal Level : 25.0|Azimuth : 120.0|Elevation : 40.0\n"
                + "NOT USED by the GPS engine|PRN : 207|Beidou|Signal Level : 55.0|Azimuth : 300.0|Elevation : 10.0\n", rows());

        ListView list = view(R.id.list_satellites);
        ImageView glonassIcon = list.getAdapter().getView(1, null, list).findViewById(R.id.sat_type);
        // Waits 300 ms of real time, then runs the main looper 300 ms ahead, so the icon set for
        // the row is in place before it is read.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Bitmap icon = ((BitmapDrawable) glonassIcon.getDrawable()).getBitmap();
        // Robolectric's bitmap description names the drawable it was decoded from, which
        // identifies the GLONASS icon.
        assertTrue(shadowOf(icon).getDescription().startsWith("Bitmap for resource:com.brivora.mygpstool:drawable/ic_glonass_icon "));

        click(R.id.in_use_sat_table);
        status();
        assertEquals("IN USED by the GPS engine|PRN : 5|GPS|Signal Level : 45.0|Azimuth : 30.0|Elevation : 60.0\n"
                + "IN USED by the GPS engine|PRN : 131|SBAS|Signal Level : 25.0|Azimuth : 120.0|Elevation : 40.0\n", rows());

        click(R.id.all_sat_table);
        status();
        assertEquals(4, list.getAdapter().getCount());
    }

    private String skyPlotLabels() {
        // Robolectric's legacy canvas records each text draw, so the sky plot's satellite labels
        // can be read in drawing order.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888));
        view(R.id.sat_view).draw(canvas);
        ShadowLegacyCanvas shadow = (ShadowLegacyCanvas) shadowOf(canvas);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            labels.append(i == 0 ? "" : " ").append(shadow.getDrawnTextEvent(i).text);
        }
        return labels.toString();
    }

    private String bars() {
        RecyclerView graph = view(R.id.list_bar_graph);
        // The graph is measured and laid out at 2000x200 so every bar gets a child view to read.
        graph.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 2000, 200);
        StringBuilder prns = new StringBuilder();
        for (int i = 0; i < graph.getChildCount(); i++) {
            prns.append(i == 0 ? "" : " ").append(((TextView) graph.getChildAt(i).findViewById(R.id.prn_bar)).getText());
        }
        return prns.toString();
    }

    /**
     * Binds every adapter row and joins its six fields with "|", ending each row at the elevation
     * field with a newline.
     */
    private String rows() {
        ListView list = view(R.id.list_satellites);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[]{R.id.satellite_status, R.id.prn_no, R.id.sat_type_txt, R.id.signal_lev, R.id.sat_azimuth, R.id.sat_elevation}) {
                rows.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.sat_elevation ? "\n" : "|");
            }
        }
        return rows.toString();
    }
}
