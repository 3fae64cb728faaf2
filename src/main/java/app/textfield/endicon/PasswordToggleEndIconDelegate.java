/*
 * Backs a password visibility toggle end icon. The attached edit text is masked with
 * PasswordTransformationMethod on initialize when its input type matches, and the checkable icon's
 * PasswordToggleClickListener handles taps. updateState is requested on attach and on every text
 * change, and tearDown masks the text again.
 */
package app.textfield.endicon;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.EndCompoundLayout;
import com.google.android.material.textfield.EndIconDelegate;
import com.gardelio.R;

public class PasswordToggleEndIconDelegate extends EndIconDelegate {

    @DrawableRes
    public int iconRes = R.drawable.design_password_eye;
    @Nullable
    public EditText editText;
    public final View.OnClickListener toggleListener = new PasswordToggleClickListener(this);

    @Override
    public int getIconResId() {
        return this.iconRes;
    }

    @Override
    public View.OnClickListener getOnIconClickListener() {
        return this.toggleListener;
    }

    @Override
    public boolean isIconCheckable() {
        return true;
    }

    @Override
    public boolean isEndIconVisible() {
        // True when no edit text is attached or its text is shown unmasked; false only while a
        // PasswordTransformationMethod is applied.
        return !(this.editText != null && this.editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Override
    public int getContentDescriptionResId() {
        return R.string.password_toggle_content_description;
    }

    @Override
    public void setEditText(EditText passwordEditText) {
        this.editText = passwordEditText;
        this.updateState();
    }

    @Override
    public void initialize() {
        // Masks only on an exact match with one of the four input type values; any other type
        // keeps its current transformation.
        if (this.editText != null && (this.editText.getInputType() == 16 || this.editText.getInputType() == 128 || this.editText.getInputType() == 144 || this.editText.getInputType() == 224)) {
            this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.updateState();
    }

    @Override
    public void tearDown() {
        // Leaves the text masked even if the toggle had revealed it.
        if (this.editText != null) {
            this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

    }

    public PasswordToggleEndIconDelegate(EndCompoundLayout endIconLayout, int setEndIconDrawable) {
        super(endIconLayout);
        if (setEndIconDrawable != 0) {
            this.iconRes = setEndIconDrawable;
        }

    }
}
