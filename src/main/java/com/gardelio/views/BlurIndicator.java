package com.gardelio.views;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardelio.R;
import com.gardelio.location.LocationSources;

/**
 * Shown on the capture screen instead of ImageCount when the blur indicator is enabled. It holds
 * the image count next to the images logo (a child from the layout) and draws two bars under
 * them: the movement level of the current frame, from green at 0 to red at 1 or more, and the
 * captured images, green for sharp and red for the share that was blurred.
 */
public class BlurIndicator extends LinearLayout
{

    /**
     * Default limit until setImagesMax is called.
     */
    public int imagesMax = 4000;
    public int imageCount = 0;
    public int blurredCount = 0;
    public float level = 0.0f;
    public Context context;
    public TextView countView;

    public final float barHeight;
    public final float barGap;
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final ArgbEvaluator colorEvaluator = new ArgbEvaluator();


    public BlurIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
        // A ViewGroup skips onDraw unless this is cleared.
        setWillNotDraw(false);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        this.barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, context.getResources().getDisplayMetrics());
        this.barGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0f, context.getResources().getDisplayMetrics());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, context.getResources().getDisplayMetrics());
        // The two bars are drawn in the bottom padding, below the count and the logo.
        setPadding(padding, padding, padding, (int) (padding + 2 * this.barHeight + 2 * this.barGap));
        setMinimumWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72.0f, context.getResources().getDisplayMetrics()));

        this.countView = new TextView(context);
        this.countView.setPadding(padding, 0, padding, 0);
        addView(this.countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        this.trackPaint.setColor(context.getColor(R.color.colorDarkGrayTransparent));
        setImageCount(0);
    }


    /**
     * Sets the limit the count is coloured against, as ImageCount.setMax does.
     */
    public void setImagesMax(int max)
    {
        this.imagesMax = max;
        setImageCount(this.imageCount);
    }


    public void setImageCount(int count)
    {
        this.imageCount = count;
        // Same thresholds as ImageCount: above max - 100 red, above max - 500 orange.
        if (count > this.imagesMax - 100)
        {
            this.countView.setTextColor(this.context.getColor(R.color.redError));
        }
        else if (count > this.imagesMax - 500)
        {
            this.countView.setTextColor(this.context.getColor(R.color.warningOrange));
        }
        else
        {
            this.countView.setTextColor(this.context.getColor(R.color.colorPrimary));
        }
        this.countView.setText(count + "");
        invalidate();
    }


    /**
     * A negative images or blurred count (as sent on pause) keeps the last one. The RTK status
     * colours the images logo; null (no RTK receiver) leaves it as it is.
     */
    public void updateProgress(float level, int images, int blurred, LocationSources.RtkStatus status)
    {
        this.level = level;
        if (blurred >= 0)
        {
            this.blurredCount = blurred;
        }
        if (images >= 0)
        {
            setImageCount(images);
        }
        View logo = findViewById(R.id.imageview_main_activity_images_logo);
        if (logo != null && status != null)
        {
            int color;
            switch (status)
            {
                case FIXED:
                    color = R.color.tag_rtk;
                    break;
                case NONE:
                case UNAVAILABLE:
                    color = R.color.tag_location_off;
                    break;
                default:
                    color = R.color.tag_rtk_not_fixed;
                    break;
            }
            logo.setBackgroundColor(this.context.getColor(color));
        }
        invalidate();
    }


    /**
     * Back to an empty capture: no images, no blurred images, level 0.
     */
    public void resetIndicator()
    {
        this.level = 0.0f;
        this.blurredCount = 0;
        setImageCount(0);
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float width = right - left;
        if (width <= 0)
        {
            return;
        }
        float levelTop = getHeight() - 2 * this.barHeight - this.barGap;
        float imagesTop = getHeight() - this.barHeight;

        // Movement level: a negative level (not computed) draws an empty bar.
        canvas.drawRect(left, levelTop, right, levelTop + this.barHeight, this.trackPaint);
        float levelFraction = Math.max(0.0f, Math.min(1.0f, this.level));
        if (levelFraction > 0.0f)
        {
            this.barPaint.setColor((Integer) this.colorEvaluator.evaluate(levelFraction,
                    this.context.getColor(R.color.colorGreen), this.context.getColor(R.color.colorRed)));
            canvas.drawRect(left, levelTop, left + width * levelFraction, levelTop + this.barHeight, this.barPaint);
        }

        // Images: the sharp share in green from the left, the blurred share in red after it.
        canvas.drawRect(left, imagesTop, right, imagesTop + this.barHeight, this.trackPaint);
        if (this.imageCount > 0)
        {
            float blurredFraction = Math.max(0.0f, Math.min(1.0f, (float) this.blurredCount / this.imageCount));
            float split = left + width * (1.0f - blurredFraction);
            this.barPaint.setColor(this.context.getColor(R.color.colorGreen));
            canvas.drawRect(left, imagesTop, split, imagesTop + this.barHeight, this.barPaint);
            this.barPaint.setColor(this.context.getColor(R.color.colorRed));
            canvas.drawRect(split, imagesTop, right, imagesTop + this.barHeight, this.barPaint);
        }
    }
}
