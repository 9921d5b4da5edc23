/*
 * Shows a cancelable dialog without a title that holds three map-type choice views. It keeps those
 * views in package-visible fields for other code to use, and cancelDialog closes the dialog.
 */
package com.brivora.mygpstool;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

public class change_map {
    Dialog dialog;
    View normal;
    View satellte;
    View terrain;

    public void showDialog(Activity activity) {
        this.dialog = new Dialog(activity);
        // The feature must be requested before setContentView or the call throws.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setCancelable(true);
        this.dialog.setContentView(R.layout.map_dialog);
        // Clearing the window background removes the dialog's default frame, leaving only the
        // layout's own drawing.
        this.dialog.getWindow().setBackgroundDrawable(null);
        this.normal = this.dialog.findViewById(R.id.nornal_map);
        this.satellte = this.dialog.findViewById(R.id.sat_map);
        this.terrain = this.dialog.findViewById(R.id.terrain_map);
        this.dialog.show();
    }

    /**
     * dialog is null until showDialog runs, so calling this first throws NullPointerException.
     */
    public void cancelDialog() {
        this.dialog.cancel();
    }
}
