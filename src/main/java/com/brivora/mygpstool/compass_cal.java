/*
 * Shows a calibration-instructions dialog whose OK button closes it. The dialog is kept in a field
 * so cancelDialog can also close it from outside, as gps_compass does once compass accuracy
 * recovers.
 */
package com.brivora.mygpstool;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

public class compass_cal {
    Dialog dialog;

    public void showDialog(Activity activity) {
        this.dialog = new Dialog(activity);
        // The feature has to be requested before content is set.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setCancelable(true);
        this.dialog.setContentView(R.layout.compass_calibation);
        this.dialog.getWindow().setBackgroundDrawable(null);
        this.dialog.findViewById(R.id.button_cal_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                compass_cal.this.cancelDialog();
            }
        });
        this.dialog.show();
    }

    /**
     * Throws NullPointerException if showDialog has not run yet, since the dialog is created
     * there.
     */
    public void cancelDialog() {
        this.dialog.cancel();
    }
}
