/*
 * Compound button that inflates its own layout and shows a single icon, whose size and drawable
 * setIcon can replace at any time; the constructor starts it with a 34 dp camera icon.
 */
package com.gardelio.views.buttons.capture;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;

import util.CoordinateUtils;
import androidx.appcompat.content.res.AppCompatResources;

public class CaptureButton extends ConstraintLayout {

    public Context context;

    public ImageView imageView;

    public CaptureButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;
        inflate(context, R.layout.capture_button_layout, this);

        imageView = findViewById(R.id.imageview_start_inside);

        int size = (int) CoordinateUtils.dpToPx(34.0, context);
        setIcon(size, size, R.drawable.ic_baseline_camera_alt_24);
    }

    /**
     * Rewrites the image view's existing layout params in place, so that view must sit directly in
     * a ConstraintLayout or the cast throws; the drawable is looked up through the stored context.
     */
    public void setIcon(int w, int h, int resourceId){
        ConstraintLayout.LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        imageView.setLayoutParams(layoutParams);

        Drawable drawable = AppCompatResources.getDrawable(context, resourceId);
        imageView.setImageDrawable(drawable);
    }
}
