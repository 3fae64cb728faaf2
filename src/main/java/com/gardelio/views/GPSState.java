/*
 * Compound view showing GPS quality as a location icon and four signal bars, with a button that
 * opens a GPS source animation. updateForLocation maps a Location's accuracy to an icon colour and
 * a number of coloured bars, and setSignalColor paints the bars.
 */
package com.gardelio.views;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;

import animation.SourceAnimation;

import display.DisplayUtils;

public class GPSState extends ConstraintLayout {

    public ImageView stateIcon;

    /**
     * The four bars in order from the first to the fourth, filled in the constructor and painted
     * by setSignalColor.
     */
    public ImageView[] signalIcons;

    public ImageView extendButton;

    public Context context;

    public SourceAnimation gpsAnimation;

    public GPSState(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.gps_state_layout, this);

        this.stateIcon = this.findViewById(R.id.imageview_gpsstate);
        this.signalIcons = new ImageView[4];
        this.signalIcons[0] = this.findViewById(R.id.imageview_gpsstate_signal_1);
        this.signalIcons[1] = this.findViewById(R.id.imageview_gpsstate_signal_2);
        this.signalIcons[2] = this.findViewById(R.id.imageview_gpsstate_signal_3);
        this.signalIcons[3] = this.findViewById(R.id.imageview_gpsstate_signal_4);
        this.extendButton = this.findViewById(R.id.imageview_gpsstate_extend_gps_source);
        this.extendButton.setOnClickListener(new GPSClickListener(this, context));
    }

    /**
     * Paints each bar with the colour resource at the same index. When fewer colours are given,
     * the remaining bars are gray, and extra colours are ignored.
     */
    private void setSignalColor(int[] colors) {
        for (int i = 0; i < this.signalIcons.length; i++) {
            if (i < colors.length) {
                this.signalIcons[i].setBackgroundResource(colors[i]);
            } else {
                this.signalIcons[i].setBackgroundResource(R.color.colorGray);
            }
        }
    }

    public void updateForLocation(Location location) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.stateIcon.getLayoutParams();
        // Size is reset to 16 × 22 dp on every call, so the wider icon from a null location does
        // not carry over to the next update.
        params.width = (int) DisplayUtils.dpToPx(16.0, this.context);
        params.height = (int) DisplayUtils.dpToPx(22.0, this.context);

        // Thresholds on accuracy in metres are strict upper bounds: 3 gives four green bars,
        // exactly 5 gives three green bars, 30 gives two orange bars and 50 or more gives one
        // orange bar.
        if (location == null) {
            this.stateIcon.setBackground(this.context.getDrawable(R.drawable.location_red));
            setSignalColor(new int[]{R.color.colorGray, R.color.colorGray, R.color.colorGray, R.color.colorGray});
            // With no location, the red icon is widened to 22 dp, making it square.
            params.width = (int) DisplayUtils.dpToPx(22.0, this.context);
        } else if (location.getAccuracy() < 5) {
            this.stateIcon.setBackground(this.context.getDrawable(R.drawable.location_green));
            setSignalColor(new int[]{R.color.colorGreen, R.color.colorGreen, R.color.colorGreen, R.color.colorGreen});
        } else if (location.getAccuracy() < 10) {
            this.stateIcon.setBackground(this.context.getDrawable(R.drawable.location_green));
            setSignalColor(new int[]{R.color.colorGreen, R.color.colorGreen, R.color.colorGreen, R.color.colorGray});
        } else if (location.getAccuracy() < 50) {
            this.stateIcon.setBackground(this.context.getDrawable(R.drawable.location_orange));
            setSignalColor(new int[]{R.color.colorOrange, R.color.colorOrange, R.color.colorGray, R.color.colorGray});
        } else {
            this.stateIcon.setBackground(this.context.getDrawable(R.drawable.location_orange));
            setSignalColor(new int[]{R.color.colorOrange, R.color.colorGray, R.color.colorGray, R.color.colorGray});
        }

        // The changed parameters are set again so the new width and height take effect.
        this.stateIcon.setLayoutParams(params);
    }
}
