/*
 * Composite start button that inflates its layout into itself and exposes the inner image.
 * resetToSquare restores the idle look: a white square drawable sized by its constraints, with the
 * pressed flag cleared.
 */
package com.gardelio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;

public class StartButton extends ConstraintLayout {
    public ImageView insideImage;

    public Context context;

    public boolean pressed = false;

    public StartButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(this.context, R.layout.start_button_layout, this);
        insideImage = (ImageView) findViewById(R.id.imageview_start_inside);
    }

    public void resetToSquare() {
        insideImage.setImageDrawable(context.getDrawable(R.drawable.square_white));
        // The cast holds only while the inner image's parent in the layout is a ConstraintLayout.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) insideImage.getLayoutParams();
        // In ConstraintLayout, zero means match-constraints, so the image stretches between its
        // constraints.
        params.width = 0;
        params.height = 0;
        insideImage.setLayoutParams(params);
        pressed = false;
    }
}
