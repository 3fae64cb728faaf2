package com.gardelio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelio.R;

import styleable.Styleable;

/**
 * Compound button made of an icon and a label, inflated from action_button and filled from the XML
 * attributes of the tag.
 */
public class ActionButton extends LinearLayout {

    public TextView textView;

    public ImageView imageView;

    public ActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        ActionButton.inflate(context, R.layout.action_button, this);
        this.textView = this.findViewById(R.id.textview_action_button);
        this.imageView = this.findViewById(R.id.imageview_action_button);

        TypedArray ta = context.getTheme().obtainStyledAttributes(
                attrs,
                Styleable.actionButton,
                0,
                0);

        // The label is read at index 1 and the drawable at index 0, so these indices must follow
        // the order of Styleable.actionButton.
        String text = ta.getString(1);
        Drawable drawable = ta.getDrawable(0);

        this.setText(text);
        // If no drawable attribute is given, the image view is left as the layout set it.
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
