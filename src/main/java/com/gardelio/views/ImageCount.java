/*
 * Shows a count whose colour warns as it nears a maximum, with the "/max" label visible only near
 * the limit. setMax sets the threshold and the label, and setCount recolours the count. With the
 * default maximum of 4000, 3950 is red, 3600 is orange, and 3500 or less uses the primary colour
 * with the maximum hidden.
 */
package com.gardelio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelio.R;

/**
 * Displays the image count and, near the limit, the maximum
 *
 */
public class ImageCount extends LinearLayout
{

    /**
     * Default limit until setMax is called; the "/max" label has no text until then.
     */
    public int maxCount = 4000;
    public Context context;
    public TextView actualCountView;
    public TextView maxCountView;


    //=================================================================================================================
    // external stuff
    //=================================================================================================================

    /**
     * New view
     */
    public ImageCount(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
        inflate(context, R.layout.imagecount_layout, this);

        this.actualCountView = (TextView) this.findViewById(R.id.textview_imagecount_actual);
        this.maxCountView = (TextView) this.findViewById(R.id.textview_imagecount_max);
    }


    public void setCount(int count)
    {
        // The bounds are strict: with a maximum of 4000, 3900 is orange and only 3901 or more is
        // red.
        if (count > this.maxCount - 100)
        {
            this.actualCountView.setTextColor(this.context.getColor(R.color.redError));
            this.maxCountView.setVisibility(View.VISIBLE);
        }
        else if (count > this.maxCount - 500)
        {
            this.actualCountView.setTextColor(this.context.getColor(R.color.warningOrange));
            this.maxCountView.setVisibility(View.VISIBLE);
        }
        else
        {
            this.actualCountView.setTextColor(this.context.getColor(R.color.colorPrimary));
            this.maxCountView.setVisibility(View.GONE);
        }
        this.actualCountView.setText(count + "");
    }


    public void setMax(int max)
    {
        // The current count is not recoloured here; the new limit takes effect on the next
        // setCount.
        this.maxCount = max;
        this.maxCountView.setText("/" + max);
    }
}
