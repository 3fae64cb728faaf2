package com.gardelio.views.buttons.capture;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;

import styling.Styleables;

public class RoundButton extends ConstraintLayout {

    public Context context;

    public ImageView imageView;
    public ConstraintLayout backgroundLayout;

    public RoundButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;
        inflate(context, R.layout.round_button_layout, this);

        imageView = findViewById(R.id.imageview_roundbutton);
        backgroundLayout = findViewById(R.id.constraintlayout_roundbutton);

        // With no default style or style resource, values come only from the XML attributes and
        // the theme.
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attributeSet,
                Styleables.ROUND_BUTTON,
                0, 0);

        // Indexes follow the order of Styleables.ROUND_BUTTON: 1 is the foreground image and 0 the
        // background. A missing attribute returns null and keeps the layout default.
        Drawable drawableImage = a.getDrawable(1);

        if (drawableImage != null) {
            setImage(drawableImage);
        }

        Drawable drawableBackgroundImage = a.getDrawable(0);

        if (drawableBackgroundImage != null) {
            setBackgroundImage(drawableBackgroundImage);
        }
    }

    public void setBackgroundImage(Drawable drawable){

        backgroundLayout.setBackground(drawable);
    }

    public void setImage(Drawable drawable){

        imageView.setImageDrawable(drawable);
    }
}
