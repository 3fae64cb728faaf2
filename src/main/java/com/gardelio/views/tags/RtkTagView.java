/*
 * A tag view that inflates rtk_tag_view and shows a label on a filled, rounded background. Text
 * and fill colour come from the TagView attributes in the constructor, and setText and setColor
 * change them later.
 */
package com.gardelio.views.tags;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.gardelio.R;


public class RtkTagView extends LinearLayout {
    public TextView label;
    public ImageView border;

    public RtkTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.rtk_tag_view, this);

        label = findViewById(R.id.textview_tag_name);
        border = findViewById(R.id.imageview_tag_border);

        TypedArray array = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TagView,
                0, 0);

        // Uses the same attributes as GcpTagView, but all caps is not read. The colour defaults
        // to R.color.tag_rtk_not_fixed.
        final String text = array.getString(R.styleable.TagView_tagText);
        @ColorInt int color =
                array.getColor(R.styleable.TagView_tagColor,
                        context.getColor(R.color.tag_rtk_not_fixed));
        // Recycled once both values are read.
        array.recycle();
        setText(text);
        setColor(color);
    }

    /**
     * Unlike GcpTagView, this fills the whole background with the colour and leaves the label's
     * text colour unchanged; the corner radius is 8 px.
     */
    public void setColor(@ColorInt int color) {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(8);
        gd.setColor(color);
        border.setBackground(gd);
    }

    public void setText(String text) {
        label.setText(text);
    }
}
