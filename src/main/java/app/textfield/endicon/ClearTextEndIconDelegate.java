/*
 * Shows a clear-text end icon only while the attached edit text or the icon holds focus and the
 * text is non-empty. It scales and fades the icon in with an AnimatorSet and fades it out with a
 * separate animator. Focus changes arrive through ClearTextFocusListener and onFocusChanged, and
 * text edits through afterTextChanged, and each of them can call setChecked, which cancels one
 * animation before starting the other. initialize must run before the first setChecked call. The
 * update and lifecycle listeners built here write back into endIconView and endIconLayout.
 */
package app.textfield.endicon;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.google.android.material.textfield.EndCompoundLayout;
import com.google.android.material.textfield.EndIconDelegate;
import com.gardelio.R;

import animation.Interpolators;
import motion.ThemeMotion;

public class ClearTextEndIconDelegate extends EndIconDelegate {

    /**
     * Both durations are resolved from the same theme attribute and differ only in the default
     * passed, 100 for showDuration versus 150 for hideDuration.
     */
    public final int showDuration;
    public final int hideDuration;
    public final TimeInterpolator showInterpolator;
    public final TimeInterpolator hideInterpolator;
    /**
     * Null until initialize builds it; setChecked uses it and hideAnimator without null checks.
     */
    @Nullable
    public AnimatorSet animatorSet;
    @Nullable
    public ValueAnimator hideAnimator;
    /**
     * Set by setEditText; while it is null, shouldShowClearIcon returns false.
     */
    @Nullable
    public EditText editText;

    public final View.OnClickListener clickListener = new DelegateClickListener(this, 0);
    /**
     * One listener instance serves both the edit text and the icon view, so focus moving between
     * them re-evaluates the same condition.
     */
    public final View.OnFocusChangeListener focusListener = new ClearTextFocusListener(this);

    @Override
    public int getIconResId() {
        return R.drawable.mtrl_ic_cancel;
    }

    @Nullable
    @Override
    public View.OnClickListener getOnIconClickListener() {
        return this.clickListener;
    }

    @Nullable
    @Override
    public View.OnFocusChangeListener getOnEditTextFocusChangeListener() {
        return this.focusListener;
    }

    @Nullable
    @Override
    public View.OnFocusChangeListener getOnFocusChangeListener() {
        return this.focusListener;
    }

    @Override
    public int getContentDescriptionResId() {
        return R.string.clear_text_end_icon_content_description;
    }

    @Override
    public void setEditText(@Nullable EditText editText) {
        this.editText = editText;
        // Sets the initial visibility from the current focus and text as soon as an edit text is
        // attached.
        this.textInputLayout.setEndIconVisible(this.shouldShowClearIcon());
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        // Only one of onFocusChanged and afterTextChanged acts, depending on whether
        // endIconLayout.H is null; here the focus flag alone decides the checked state.
        if (this.endIconLayout.H != null) {
            this.setChecked(hasFocus);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        // With endIconLayout.H null, each edit recomputes visibility, so deleting the last
        // character starts the fade-out.
        if (this.endIconLayout.H == null) {
            this.setChecked(this.shouldShowClearIcon());
        }

    }

    @Override
    public void initialize() {
        // The show animation scales from 0.8 to 1.0 on the hide interpolator and duration, played
        // together with a 0 to 1 fade on the show ones.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.8F, 1.0F);
        scaleAnimator.setInterpolator(this.hideInterpolator);
        scaleAnimator.setDuration(this.hideDuration);
        scaleAnimator.addUpdateListener(new ScaleUpdateListener(this));
        ValueAnimator alphaAnimator = this.createAlphaAnimator(0.0F, 1.0F);
        this.animatorSet = new AnimatorSet();
        this.animatorSet.playTogether(new Animator[]{(Animator)scaleAnimator, (Animator)alphaAnimator});
        // ShowAnimationListener fires when the set starts, not when it ends.
        this.animatorSet.addListener((Animator.AnimatorListener)(new ShowAnimationListener(this)));
        // The hide path is only a fade from 1 to 0, with no scale change; HideAnimationListener
        // fires when it ends.
        ValueAnimator alphaAnimator2 = this.createAlphaAnimator(1.0F, 0.0F);
        this.hideAnimator = alphaAnimator2;
        this.hideAnimator.addListener((Animator.AnimatorListener)(new HideAnimationListener(this)));
    }

    @Override
    public void tearDown() {
        if (this.editText != null) {
            this.editText.post((Runnable) new DeferredAction(this, 0));
        }

    }

    public final void setChecked(boolean checked) {
        // When the icon already has the target visibility the animation jumps to its end
        boolean animatorNeedsUpdate = this.endIconLayout.f() == checked;
        // This branch runs only when checked is true and the show set is not running, so a
        // repeated true while it runs does nothing; any false cancels the show set and starts the
        // fade-out.
        if (!(!checked || this.animatorSet.isRunning())) {
            this.hideAnimator.cancel();

            this.animatorSet.start();
            if (animatorNeedsUpdate) {
                this.animatorSet.end();
            }
        } else if (!checked) {
            this.animatorSet.cancel();
            this.hideAnimator.start();
            if (animatorNeedsUpdate) {
                this.hideAnimator.end();
            }
        }

    }

    /**
     * For example, a focused field holding "a" gives true, while a focused empty field, or text
     * with neither view focused, gives false.
     */
    public final boolean shouldShowClearIcon() {
        return (this.editText != null && (this.editText.hasFocus() || this.endIconView.hasFocus()))
                && this.editText.getText().length() > 0;
    }

    /**
     * The varargs pass straight to ofFloat, so (0, 1) fades in and (1, 0) fades out; each call
     * attaches a fresh AlphaUpdateListener.
     */
    public final ValueAnimator createAlphaAnimator(float... values) {
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setInterpolator(this.showInterpolator);
        animator.setDuration(this.showDuration);
        animator.addUpdateListener(new AlphaUpdateListener(this));
        return animator;
    }

    public ClearTextEndIconDelegate(EndCompoundLayout endIconLayout) {
        super(endIconLayout);
        this.showDuration = ThemeMotion.resolveDuration(endIconLayout.getContext(), R.attr.motionDurationShort3, 100);
        this.hideDuration = ThemeMotion.resolveDuration(endIconLayout.getContext(), R.attr.motionDurationShort3, 150);
        this.showInterpolator = ThemeMotion.resolveInterpolator(endIconLayout.getContext(), R.attr.motionEasingLinearInterpolator, Interpolators.DEFAULT_LINEAR);
        this.hideInterpolator = ThemeMotion.resolveInterpolator(endIconLayout.getContext(), R.attr.motionEasingEmphasizedInterpolator, Interpolators.DEFAULT_EMPHASIZED);
    }
}
