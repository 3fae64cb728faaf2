/*
 * Builds a labelled tag chip by inflating a layout with a text label, a border image and a logo
 * image. Styling comes from XML attributes at construction, and the public setters can restyle it
 * later. One colour drives both the label text and the outlined border.
 */
package com.gardelio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelio.R;

public class TagView extends LinearLayout {
    public final TextView textView;
    public final ImageView borderView;
    public final ImageView logoView;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.tag_view, this);

        textView = findViewById(R.id.textview_tag_name);
        borderView = findViewById(R.id.imageview_tag_border);
        logoView = findViewById(R.id.imageview_tag_logo);

        // The text and the colour, which defaults to tag_rtk if unset.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TagView, 0, 0);
        // The text is null when the attribute is absent, and setText then shows an empty label.
        String text = array.getString(R.styleable.TagView_tagText);
        int color = array.getColor(R.styleable.TagView_tagColor, context.getColor(R.color.tag_rtk));
        // The styled array must be recycled once read; both values are already copied out by this
        // point.
        array.recycle();
        setText(text);
        setColor(color);
    }

    public void setColor(int color) {
        textView.setTextColor(color);
        // Each call builds a new drawable, so recolouring one tag never changes another tag's
        // border.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(8.0f); // in pixels
        // The 3-pixel outline uses the same colour as the label text.
        drawable.setStroke(3, color);
        borderView.setBackground(drawable);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
