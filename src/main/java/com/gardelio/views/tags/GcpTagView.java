/*
 * A tag view that inflates tag_view and shows a label inside a rounded outline, with the text and
 * outline in the same colour. Text, colour and the all-caps flag are read once from the TagView
 * XML attributes in the constructor; later calls to setText, setColor or disableAllCaps change the
 * view afterwards.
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


public class GcpTagView extends LinearLayout {
    public TextView label;
    public ImageView border;
    public ImageView logo;

    public GcpTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.tag_view, this);

        label = findViewById(R.id.textview_tag_name);
        border = findViewById(R.id.imageview_tag_border);
        logo = findViewById(R.id.imageview_tag_logo);

        // All caps, colour and text (R.styleable.TagView). Missing attributes default to all caps
        // and R.color.tag_rtk.
        TypedArray array = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TagView,
                0, 0);

        boolean allCaps = array.getBoolean(R.styleable.TagView_tagAllCaps, true);
        // Null when the attribute is absent; the label then shows empty text.
        final String text = array.getString(R.styleable.TagView_tagText);
        @ColorInt int color =
                array.getColor(R.styleable.TagView_tagColor,
                        context.getColor(R.color.tag_rtk));
        // Recycled right after the last read, since the array must not be used after recycle.
        array.recycle();
        setText(text);
        setColor(color);
        if (!allCaps) {
            disableAllCaps();
        }
    }

    public void disableAllCaps() {
        label.setAllCaps(false);
    }

    /**
     * Builds a fresh drawable on each call, with an 8 px corner radius and a 3 px stroke in the
     * given colour; the interior stays unfilled.
     */
    public void setColor(@ColorInt int color) {
        label.setTextColor(color);
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(8);
        gd.setStroke(3, color);
        border.setBackground(gd);
    }

    public void setText(String text) {
        label.setText(text);
    }
}
