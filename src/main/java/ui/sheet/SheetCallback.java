/*
 * Window insets listener built with a bottom sheet behavior and a fit-to-contents flag that hands
 * insets on unchanged.
 */
package ui.sheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.google.android.material.internal.ViewUtils;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

public class SheetCallback implements ViewUtils.OnApplyWindowInsetsListener {
    public final BottomSheetBehavior behavior;
    public final boolean fitToContents;

    public SheetCallback(BottomSheetBehavior behavior, boolean fitToContents) {
        this.behavior = behavior;
        this.fitToContents = fitToContents;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(
            View view, WindowInsetsCompat insets, ViewUtils.RelativePadding initialPadding) {
        // Neither padding nor the behavior is changed; the same insets object is returned as
        // received.
        return insets;
    }
}
