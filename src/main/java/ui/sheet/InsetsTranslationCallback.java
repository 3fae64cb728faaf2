/*
 * Keeps a view visually still when the keyboard inset changes, then slides it to its new place in
 * step with the animation. onPrepare records the view's screen top before layout, onStart measures
 * the new top and offsets the view back by the difference, and onProgress eases that offset to
 * zero.
 */
package ui.sheet;

import android.view.View;

import java.util.List;

import com.google.android.material.animation.AnimationUtils;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

public class InsetsTranslationCallback extends WindowInsetsAnimationCompat.Callback {
    public final View view;
    public final int[] screenLocation = new int[2];
    public int initialTop = 0;
    public int translationOffset = 0;

    public InsetsTranslationCallback(View view) {
        super(DISPATCH_MODE_STOP);
        this.view = view;
    }

    @Override
    public WindowInsetsCompat onProgress(WindowInsetsCompat insets, List<WindowInsetsAnimationCompat> runningAnimations) {
        for (WindowInsetsAnimationCompat animation : runningAnimations) {
            // Follow only the keyboard (IME) animations.
            if ((animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0) {
                // Example: a top of 1200 before and 900 after gives an offset of 300, so at
                // fraction 0.5 the view is translated by 150 and at 1 by 0.
                final float translation = AnimationUtils.lerp(translationOffset, 0, animation.getFraction());
                view.setTranslationY(translation);
                break;
            }
        }

        return insets;
    }

    @Override
    public void onPrepare(WindowInsetsAnimationCompat animation) {
        view.getLocationOnScreen(screenLocation);
        initialTop = screenLocation[1];
    }

    @Override
    public WindowInsetsAnimationCompat.BoundsCompat onStart(WindowInsetsAnimationCompat animation, WindowInsetsAnimationCompat.BoundsCompat bounds) {
        view.getLocationOnScreen(screenLocation);
        final int top = screenLocation[1];
        translationOffset = initialTop - top;
        view.setTranslationY(translationOffset);

        return bounds;
    }
}
