// A small working replacement of a third-party arc gauge view, written from the app's calls.
package pl.pawelkleczkowski.customgauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A round gauge: a grey background arc and, over it, an arc whose length is the value's share of
 * the range 0..end value. Values outside the range are drawn at its ends.
 */
public class CustomGauge extends View {

    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float strokeWidth;

    private int endValue = 100;
    private int value = 0;

    public CustomGauge(Context context) {
        this(context, null);
    }

    public CustomGauge(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub passes attrs only to View and always draws with the fixed start angle, sweep,
     * ten-dip stroke and colours set here, while the library's gauge reads its angles, stroke
     * width and colours from the view's XML attributes.
     */
    public CustomGauge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f,
                getResources().getDisplayMetrics());
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setColor(Color.LTGRAY);
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setStrokeWidth(strokeWidth);
        valuePaint.setStrokeCap(Paint.Cap.ROUND);
        valuePaint.setColor(Color.rgb(0x2e, 0x7d, 0x32));
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft() + strokeWidth / 2f;
        float top = getPaddingTop() + strokeWidth / 2f;
        float right = getWidth() - getPaddingRight() - strokeWidth / 2f;
        float bottom = getHeight() - getPaddingBottom() - strokeWidth / 2f;
        float size = Math.min(right - left, bottom - top);
        if (size <= 0f) {
            return;
        }
        float centerX = (left + right) / 2f;
        float centerY = (top + bottom) / 2f;
        arcBounds.set(centerX - size / 2f, centerY - size / 2f, centerX + size / 2f, centerY + size / 2f);
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, backgroundPaint);

        if (endValue <= 0) {
            return;
        }
        float fraction = value / (float) endValue;
        fraction = Math.max(0f, Math.min(1f, fraction));
        if (fraction > 0f) {
            canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE * fraction, false, valuePaint);
        }
    }
}
