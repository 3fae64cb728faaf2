/*
 * Compound button that inflates a label and an icon into itself and fills them from the
 * actionButtonText and actionButtonIcon attributes of its XML tag. setText and setImage let code
 * change either one afterwards.
 */
package com.gardelio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelio.R;


public class ActionButton extends LinearLayout {

    public TextView textView;

    public ImageView imageView;

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        ActionButton.inflate(context, R.layout.action_button, this);
        this.textView = this.findViewById(R.id.textview_action_button);
        this.imageView = this.findViewById(R.id.imageview_action_button);

        // Reads this view's attributes against the ActionButton styleable; the two zeros mean no
        // default style attribute and no default style resource are applied.
        TypedArray ta = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ActionButton,
                0,
                0);

        // The label and the drawable.
        String text = ta.getString(R.styleable.ActionButton_actionButtonText);
        Drawable drawable = ta.getDrawable(R.styleable.ActionButton_actionButtonIcon);
        // The TypedArray is recycled as soon as both values are read, so it must not be touched
        // after this point.
        ta.recycle();

        this.setText(text);
        // The text is always applied, even when the attribute is absent, but a missing icon
        // attribute leaves whatever image the inflated layout already shows.
        if (drawable != null) {
            this.setImage(drawable);
        }
    }

    public void setImage(Drawable drawable) {
        this.imageView.setImageDrawable(drawable);
    }

    public void setText(String text) {
        this.textView.setText(text);
    }
}
