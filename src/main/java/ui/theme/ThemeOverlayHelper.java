/*
 * Wraps a context in the theme overlay named by the materialThemeOverlay attribute, then reapplies
 * any theme set on the view itself so that theme takes precedence over the overlay.
 */
package ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.gardelio.R;

import androidx.appcompat.view.ContextThemeWrapper;

public class ThemeOverlayHelper {
    public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = {R.attr.materialThemeOverlay};

    public static Context wrapWithOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        final int themeOverlayId = a.getResourceId(0, 0);
        a.recycle();

        // Skips wrapping when no overlay is set or the context is already an appcompat
        // ContextThemeWrapper for that overlay, which avoids stacked wrappers.
        boolean alreadyWrapped =
                context instanceof ContextThemeWrapper
                        && ((ContextThemeWrapper) context).getThemeResId() == themeOverlayId;
        Context wrapped;
        if (themeOverlayId != 0 && !alreadyWrapped) {
            wrapped = new ContextThemeWrapper(context, themeOverlayId);
        } else {
            return context;
        }

        // The theme ids are read through the original context.
        TypedArray ta = context.obtainStyledAttributes(attrs, themeAttrs);
        int appTheme = ta.getResourceId(0, 0);
        final int appCompatTheme = ta.getResourceId(1, 0);
        ta.recycle();

        if (appTheme == 0) {
            // Fall back to app:theme when android:theme is not set.
            appTheme = appCompatTheme;
        }

        if (appTheme != 0) {
            // Forcing the style lets the view's own theme override values from the overlay; for
            // example, with android:theme unset but app:theme set, app:theme is applied.
            wrapped.getTheme().applyStyle(appTheme, true);
        }

        return wrapped;
    }
}
