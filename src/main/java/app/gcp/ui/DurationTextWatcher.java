/*
 * Checks the duration field on every edit and updates the owner's error text and button together.
 * Accepted values are 5 to 60 when the owner is cancelable and 5 to 255 otherwise. An error shows
 * a message giving the range and disables the button with the disabled colour.
 */
package app.gcp.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gardelio.R;

public class DurationTextWatcher implements TextWatcher {
    public final DialogConfig owner;
    public final EditText input;
    public final TextView errorView;

    public DurationTextWatcher(DialogConfig owner, EditText editText, TextView textView) {
        this.owner = owner;
        this.input = editText;
        this.errorView = textView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        String txt = input.getText().toString();
        // Empty text keeps -1, which is below 5, so clearing the field always shows the error.
        int val = -1;

        if (!txt.equals("")) {
            // Text that is not an integer, such as a lone "-" or a number beyond int range, throws
            // NumberFormatException here.
            val = Integer.parseInt(txt);
        }

        // For example, "61" is rejected when cancelable (limit 60) but accepted otherwise (limit
        // 255).
        int maxDuration = this.owner.cancelable ? 60 : 255;

        // Both bounds are inclusive: 5 and the maximum itself are valid.
        if (val < 5 || val > maxDuration) {
            errorView.setVisibility(View.VISIBLE);
            // The message receives the lower bound 5 and the active maximum as format arguments.
            errorView.setText(this.owner.context.getString(R.string.gcp_measurement_duration_error, 5, maxDuration));
            this.owner.button.setEnabled(false);
            this.owner.button.setTextColor(this.owner.context.getColor(R.color.darkThemeDisabled));
        } else {
            errorView.setVisibility(View.INVISIBLE);
            this.owner.button.setEnabled(true);
            this.owner.button.setTextColor(this.owner.context.getColor(R.color.colorAccent));
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
