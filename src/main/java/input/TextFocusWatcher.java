package input;

import android.text.TextWatcher;
import android.view.View;

/**
 * One listener for both the text and the focus of an input field. Only the text after a change
 * matters, so the two earlier text callbacks do nothing.
 */
public abstract class TextFocusWatcher implements TextWatcher, View.OnFocusChangeListener {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
