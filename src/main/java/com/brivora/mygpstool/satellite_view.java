/*
 * An ImageView that draws a satellite sky plot over its image. setSatelliteInfo stores parallel
 * per-satellite arrays, and onDraw turns each entry's azimuth and elevation into a polar offset
 * from the canvas center. drawSatellite then paints a shape chosen by ID range, colored by signal
 * band and rotated with the view azimuth, plus an ID label. getImagSat and RotateBitmap build and
 * rotate bitmap icons from the image_sat layout. Neither setter calls invalidate, so new data
 * appears only at the next draw.
 */
package com.brivora.mygpstool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class satellite_view extends ImageView {


    private Paint paint ;
    private float azimuth = 0 ;
    private Context context ;
    private float [] satAzimuth ;
    private float [] satElevation ;
    private float[] satSnr_CND ;
    /**
     * Starts empty so that a draw before setSatelliteInfo plots nothing. Only its size is read: it
     * sets how many indices are drawn, and every array must be at least that long.
     */
    private List<String> satUsedInFix = new ArrayList<>();
    private int[] satPRN_Svid ;
    private String TAG = "satellite_view" ;
    /**
     * Screen density, used as dp*scale+0.5f; at density 2, the 8dp circle radius becomes 16.5 px.
     */
    private final float  scale ;


    public satellite_view(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context ;
        paint = new Paint();
        scale = context.getResources().getDisplayMetrics().density;

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is 12 dp and centered, so labels center on each satellite's x position.
        paint.setTextSize(12f * scale + 0.5f);

        for(int i = 0 ; i < satUsedInFix.size() ; i++){

            // Subtracting 90 puts azimuth 0 at the top, and because screen y grows downward,
            // azimuth increases clockwise. Elevation 90 maps to the center and 0 to a radius of
            // 0.9142 times half the width. With width 1000, azimuth 90 and elevation 0, x is 457.1
            // and y is 0, so the satellite sits right of center. Both axes use the width.
            float x_offset = (float) ( Math.cos(Math.toRadians(satAzimuth[i]-90))
                    * ((90 - satElevation[i])/90)
                    * (canvas.getWidth()*0.9142/2));

            float y_offset = (float) ( Math.sin(Math.toRadians(satAzimuth[i]-90))
                    * ((90 - satElevation[i])/90)
                    * (canvas.getWidth()*0.9142/2));

            // Offsets are relative to the canvas center; drawSatellite adds the center itself.
            drawSatellite(canvas,x_offset,y_offset,satPRN_Svid[i],satSnr_CND[i]);
        }

    }

    /**
     * Keeps the given references, so the caller must pass arrays that line up index by index with
     * satUsedInFix.
     */
    public void setSatelliteInfo(List<String> satUsedInFix, int[] satPRN_Svid,
                                 float[] satAzimuth ,float satElevation[], float[] satSnr_CND){

        this.satUsedInFix = satUsedInFix ;
        this.satPRN_Svid = satPRN_Svid ;
        this.satAzimuth = satAzimuth ;
        this.satElevation = satElevation ;
        this.satSnr_CND = satSnr_CND ;
    }

    /**
     * Degrees used to rotate every square and label about its own center; it does not move the
     * satellite positions.
     */
    public void setAzimuth(float azimuth){
        this.azimuth = azimuth;
    }

    private void drawSatellite(Canvas canvas, float x_offset, float y_offset, int satPRN_Svid, float satSnr_CND){


        int canvas_width = canvas.getWidth();
        int canvas_height = canvas.getHeight();
        int sat_color ;


        // Bands run from red through orange, yellow and light green to green. For example, 25 is
        // yellow. Values below -100, 100 and above, and NaN all reach the final branch and are
        // green.
        if (satSnr_CND >= -100 && satSnr_CND < 10) {

            sat_color = Color.RED;
        } else if (satSnr_CND >= 10 && satSnr_CND < 20) {

            sat_color = Color.rgb(255, 128, 0);
        } else if (satSnr_CND >= 20 && satSnr_CND < 30) {

            sat_color = Color.YELLOW;
        } else if (satSnr_CND >= 30 && satSnr_CND < 50) {

            sat_color = Color.rgb(153, 255, 153);
        } else if (satSnr_CND >= 50 && satSnr_CND < 100) {

            sat_color = Color.GREEN;
        } else {

            sat_color = Color.GREEN;
        }


        paint.setColor(sat_color);
        //BEIDOU [201-235]
        //GLONASS [65-96]
        //SBAS [120,151]
        //GPS [1,32]
        if(satPRN_Svid>=1 && satPRN_Svid <= 32){
             // GPS
            canvas.save();
            // GPS IDs draw as an unrotated circle of 8 dp radius.
            canvas.drawCircle(canvas_width / 2 + x_offset - 0 , canvas_height / 2 + y_offset - 0 , 8*scale + 0.5f, paint);
            canvas.restore();
        }else if(satPRN_Svid >= 120 && satPRN_Svid <= 151){
            // SBAS
            canvas.save();
            // SBAS, BeiDou and other IDs draw a square of 7 dp half-side, rotated by azimuth+45,
            // so at azimuth 0 it appears as a diamond.
            canvas.rotate(azimuth+ 45,canvas_width / 2 + x_offset - 0 , canvas_height / 2 + y_offset - 0);
            canvas.drawRect(canvas_width / 2 + x_offset - 0 - (7*scale + 0.5f) ,
                            canvas_height / 2 + y_offset - 0 - (7*scale + 0.5f),
                            canvas_width / 2 + x_offset - 0 + (7*scale + 0.5f) ,
                            canvas_height / 2 + y_offset - 0 + (7*scale + 0.5f),
                            paint);
            canvas.restore();
        }else if(satPRN_Svid >= 65 && satPRN_Svid <= 96){
            // "GLONASS";
            canvas.save();
            // GLONASS uses the same square rotated by azimuth alone, so at azimuth 0 it stays
            // axis-aligned.
            canvas.rotate(azimuth,canvas_width / 2 + x_offset - 0 , canvas_height / 2 + y_offset - 0);
            canvas.drawRect(canvas_width / 2 + x_offset - 0 - (7*scale + 0.5f) ,
                            canvas_height / 2 + y_offset - 0 - (7*scale + 0.5f),
                            canvas_width / 2 + x_offset - 0 + (7*scale + 0.5f) ,
                            canvas_height / 2 + y_offset - 0 + (7*scale + 0.5f),
                            paint);
            canvas.restore();
        }else if(satPRN_Svid >= 201 && satPRN_Svid <= 235){
             //"BEIDOU" ;
            canvas.save();
            canvas.rotate(azimuth + 45,canvas_width / 2 + x_offset - 0 , canvas_height / 2 + y_offset - 0);
            canvas.drawRect(canvas_width / 2 + x_offset - 0 - (7*scale + 0.5f) ,
                            canvas_height / 2 + y_offset - 0 - (7*scale + 0.5f),
                            canvas_width / 2 + x_offset - 0 + (7*scale + 0.5f) ,
                            canvas_height / 2 + y_offset - 0 + (7*scale + 0.5f),
                            paint);
            canvas.restore();
        }else{
            // "Other SVS"
            canvas.save();
            canvas.rotate(azimuth+ 45,canvas_width / 2 + x_offset - 0 , canvas_height / 2 + y_offset - 0);
            canvas.drawRect(canvas_width / 2 + x_offset - 0 - (7*scale + 0.5f) ,
                            canvas_height / 2 + y_offset - 0 - (7*scale + 0.5f),
                            canvas_width / 2 + x_offset - 0 + (7*scale + 0.5f) ,canvas_height / 2 + y_offset - 0 + (7*scale + 0.5f),
                            paint);
            canvas.restore();

        }

        canvas.save();
        paint.setColor(Color.LTGRAY);
        canvas.rotate(azimuth,canvas_width / 2 + x_offset - 0 , canvas_height / 2 + y_offset - 0);
        // The baseline sits 5 dp below center so the text lands inside the shape. save/restore
        // keeps this rotation from carrying over to the next satellite.
        canvas.drawText("" + satPRN_Svid,canvas_width / 2 + x_offset - 0 , canvas_height / 2 + y_offset - 0 + (5*scale + 0.5f), paint);
        canvas.restore();


    }


    /**
     * The ID ranges are disjoint, so at most one if sets pic_id and any other ID keeps the default
     * icon. GPS and GLONASS icons get 25 dp and all others 30 dp. The icon is tinted with the same
     * signal bands as drawSatellite and then rendered to a bitmap.
     */
    private Bitmap getImagSat(int satPRN_Svid, float satSnr_CND){

        int sat_color ;

        View image_sat = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.image_sat,null);
        TextView sat_prn = image_sat.findViewById(R.id.sat_prn_image);
        ImageView sat_icon = image_sat.findViewById(R.id.sat_icon_image);

        int pic_id = R.drawable.ic_gpsother_icon ;

        sat_prn.setText("" + satPRN_Svid);
        if(satPRN_Svid>=1 && satPRN_Svid <= 32){ pic_id = R.drawable.ic_gps_icon; } // GPS
        if(satPRN_Svid >= 120 && satPRN_Svid <= 151){ pic_id = R.drawable.ic_sbas_icon; } // SBAS
        if(satPRN_Svid >= 65 && satPRN_Svid <= 96){ pic_id = R.drawable.ic_glonass_icon; } // "GLONASS"
        if(satPRN_Svid >= 201 && satPRN_Svid <= 235){ pic_id = R.drawable.ic_beidou; }


        if (satSnr_CND >= -100 && satSnr_CND < 10) {

            sat_color = Color.RED;
        } else if (satSnr_CND >= 10 && satSnr_CND < 20) {

            sat_color = Color.rgb(255, 128, 0);
        } else if (satSnr_CND >= 20 && satSnr_CND < 30) {

            sat_color = Color.YELLOW;
        } else if (satSnr_CND >= 30 && satSnr_CND < 50) {

            sat_color = Color.rgb(153, 255, 153);
        } else if (satSnr_CND >= 50 && satSnr_CND < 100) {

            sat_color = Color.GREEN;
        } else {

            sat_color = Color.GREEN;
        }

        if(pic_id == R.drawable.ic_glonass_icon){

            sat_icon.getLayoutParams().height = (int) (25 * scale + 0.5f);
            sat_icon.getLayoutParams().width = (int) (25 * scale + 0.5f);

        } else if (pic_id == R.drawable.ic_gps_icon) {

            sat_icon.getLayoutParams().height = (int) (25 * scale + 0.5f);
            sat_icon.getLayoutParams().width = (int) (25 * scale + 0.5f);


        }else{

            sat_icon.getLayoutParams().height = (int) (30 * scale + 0.5f);
            sat_icon.getLayoutParams().width = (int) (30 * scale + 0.5f);
        }

        Picasso.with(getContext())
                .load(pic_id)
                .resize(20,15)
                .centerInside()
                .into(sat_icon);

        sat_icon.setColorFilter(sat_color);

        return createDrawableFromView(context,image_sat);
    }


    // Convert XML to Bitmap
    private Bitmap createDrawableFromView(Context context, View view) {

        // Casts context to Activity to read the display size, so any other Context type throws
        // ClassCastException.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // The bitmap takes the view's measured size, and view.draw paints the inflated layout into
        // it.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap ;
    }

    /**
     * Rotates about the origin with filtering on. For angles that are not multiples of 90 the
     * result grows to the rotated bounding box, so a 100x50 bitmap at 45 degrees becomes about
     * 107x107.
     */
    private Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

}
