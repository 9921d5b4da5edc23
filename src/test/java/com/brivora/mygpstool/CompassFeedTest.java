/*
 * Drives the rotation-vector sensor that MainActivity registers in onResume and checks that
 * heading and accuracy reach the compass and sky plot screens. A fake sensor is added before start
 * so that onResume finds it. rotationOf reads the end angle of the rotation animation that a view
 * is running.
 */
package com.brivora.mygpstool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

public class CompassFeedTest extends AppTest {
    private Sensor sensor;

    /**
     * The sensor must be added before start, or getDefaultSensor finds nothing and the activity
     * registers no listener.
     */
    private SensorManager startWithRotationVector() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensorManager).addSensor(sensor);
        start(true, true);
        return sensorManager;
    }

    @Test
    public void rotationVectorTurnsTheNeedleAndTheSkyPlot() {
        SensorManager sensorManager = startWithRotationVector();
        // The device turned 90 degrees clockwise about the vertical axis: heading east.
        float half = (float) Math.toRadians(-45);
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{0, 0, (float) Math.sin(half), (float) Math.cos(half)}).build());
        idle();
        assertEquals("90", text(R.id.azimuth_dec_view));
        // Both the needle and the sky plot turn by -90 degrees, which keeps north pointing at true
        // north on screen.
        assertEquals(-90, rotationOf(view(R.id.compass_value_view)), 0.01);
        assertEquals(-90, rotationOf(view(R.id.sat_view)), 0.01);
    }

    @Test
    public void lowAccuracyShowsTheCalibrationIconAndDialog() {
        // The first listener is the activity, registered in onResume.
        SensorEventListener listener = shadowOf(startWithRotationVector()).getListeners().get(0);
        ImageView status = view(R.id.compass_status);
        assertEquals(View.GONE, status.getVisibility());

        // An unreliable status shows the calibration icon, and tapping it opens a dialog that OK
        // closes.
        listener.onAccuracyChanged(sensor, SensorManager.SENSOR_STATUS_UNRELIABLE);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(R.drawable.ic_compass_need_cal, shadowOf(status.getDrawable()).getCreatedFromResId());
        click(R.id.compass_status);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_cal_ok).performClick();
        assertFalse(dialog.isShowing());

        click(R.id.compass_status);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A later high-accuracy status both hides the icon and closes an open dialog.
        listener.onAccuracyChanged(sensor, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        assertEquals(View.GONE, status.getVisibility());
        assertFalse(dialog.isShowing());
    }

    /** The angle by which the view's running rotation turns north, at its end. */
    private static double rotationOf(View view) {
        Animation animation = view.getAnimation();
        // The call at time 0 starts the animation, and 10000 ms is taken to be past its end, so
        // the second transformation holds the final angle.
        animation.initialize(100, 100, 100, 100);
        Transformation transformation = new Transformation();
        animation.getTransformation(0, transformation);
        animation.getTransformation(10000, transformation);
        // Screen-up vector. After mapping, atan2(x, -y) gives 0 for no turn and 90 for a quarter
        // turn clockwise.
        float[] north = {0, -1};
        transformation.getMatrix().mapVectors(north);
        return Math.toDegrees(Math.atan2(north[0], -north[1]));
    }
}
