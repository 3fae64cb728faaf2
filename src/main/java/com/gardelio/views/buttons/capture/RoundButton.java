/*
 * Compound button made of a background layout and a foreground image, each optionally taken from
 * the RoundButton XML attributes at inflation and replaceable later through its two setters.
 */
package com.gardelio.views.buttons.capture;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;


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

        // Default style attribute and style resource are both 0, so values come only from the
        // attributes on the element itself and the theme.
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attributeSet,
                R.styleable.RoundButton,
                0, 0);

        // The foreground image and the background. A missing attribute returns null and keeps the
        // layout default.
        Drawable drawableImage = a.getDrawable(R.styleable.RoundButton_roundButtonImage);

        if (drawableImage != null) {
            setImage(drawableImage);
        }

        Drawable drawableBackgroundImage = a.getDrawable(R.styleable.RoundButton_roundButtonBackground);
        // Recycled only after the second attribute has been read; the array must not be read after
        // this point.
        a.recycle();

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
