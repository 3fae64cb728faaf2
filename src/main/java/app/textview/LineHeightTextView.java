/*
 * Text view that sets its line height from its text appearance whenever the theme's
 * textAppearanceLineHeightEnabled resolves true or is absent. At construction it first checks the
 * view's own attributes at MaterialTextView indices 1 and 2. Only if neither gives a size does it
 * read the appearance id at index 0 and apply that appearance's line height. setTextAppearance
 * repeats the lookup for each new appearance, and resolveDimension is the shared helper that
 * follows theme attribute references.
 */
package app.textview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.gardelio.R;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/** TextView that applies the line height set by its text appearance. */
public class LineHeightTextView extends AppCompatTextView {
    public LineHeightTextView(Context context, AttributeSet attrs) {
        // The context is wrapped in a Material theme overlay before it reaches super, with
        // textViewStyle as the default style attribute.
        super(MaterialThemeOverlay.wrap(context, attrs, android.R.attr.textViewStyle, 0), attrs, 
                 android.R.attr.textViewStyle);

        // Reads the context the view now holds, since super was given the result of MaterialThemeOverlay.wrap, not
        // the argument.
        context = getContext();
        // resolveBoolean defaults to true, so a theme without the attribute still gets the line
        // height.
        if (MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            applyLineHeightFromViewAttributes(context, attrs, android.R.attr.textViewStyle, /* defStyleRes= */ 0);
        }
    }

    // Only uses the text appearance's line height when the view attributes set none.
    private void applyLineHeightFromViewAttributes(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Resources.Theme theme = context.getTheme();
        TypedArray a =
                theme.obtainStyledAttributes(
                        attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);

        // A result other than -1 means index 1 or 2 gave a size, so the appearance is not read;
        // the array is recycled before the early return.
        if (resolveDimension(context, a, 1, 2) != -1) {
            a.recycle();
            return;
        }
        a.recycle();

        // The attributes are obtained again because the first array was already recycled.
        a = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        // -1 marks a missing text appearance, in which case nothing is applied.
        int textAppearanceResId = a.getResourceId(0, -1);
        a.recycle();

        if (textAppearanceResId != -1) {
            applyLineHeight(theme, textAppearanceResId);
        }
    }

    /**
     * Tries each index in order and stops at the first one that yields a non-negative pixel size.
     * It returns -1 when none does, and also when no ids are given. Example: with ids 1 and 2,
     * index 1 unset and index 2 set to 4dp, a density of 2.0 returns 8.
     */
    public static int resolveDimension(Context context, TypedArray attrs, int... attributeIds) {
        int result = -1;

        for (int i = 0; i < attributeIds.length && result < 0; i++) {
            int id = attributeIds[i];
            TypedValue value = new TypedValue();

            // TYPE_ATTRIBUTE marks a theme attribute reference; its data is the attribute id,
            // which is then resolved against the context's theme.
            if (attrs.getValue(id, value) && value.type == TypedValue.TYPE_ATTRIBUTE) {
                int[] used = {value.data};
                TypedArray array = context.getTheme().obtainStyledAttributes(used);
                // Yields -1 when the theme has no value for that attribute, so the loop goes on to
                // the next id.
                result = array.getDimensionPixelSize(0, -1);
                array.recycle();
            } else {
                result = attrs.getDimensionPixelSize(id, -1);
            }
        }
        return result;
    }

    public final void applyLineHeight(Resources.Theme theme,int resId) {
        TypedArray textAppearance = theme.obtainStyledAttributes(resId, R.styleable.MaterialTextAppearance
        );

        // Uses the same indices 1 and 2, here read from the MaterialTextAppearance styleable.
        int result = resolveDimension(getContext(), textAppearance, 1, 2);
        textAppearance.recycle();

        // Zero is accepted; only a negative result leaves the current line height unchanged.
        if (result >= 0) {
            setLineHeight(result);
        }
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        // super runs first, so the appearance's other attributes are applied before the line
        // height is set from it.
        super.setTextAppearance(context, resId);

        // The flag is checked against the given context rather than the view's own.
        if (MaterialAttributes.resolveBoolean(context,R.attr.textAppearanceLineHeightEnabled
                ,true)
        ) {
            applyLineHeight(context.getTheme(), resId);
        }
    }
}
