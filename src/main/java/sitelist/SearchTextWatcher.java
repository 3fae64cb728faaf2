/*
 * Sends the full current search text to the owner's view model as a SEARCH action on every change,
 * so the list is refiltered per keystroke; the other two callbacks do nothing.
 */
package sitelist;

import android.text.Editable;
import android.text.TextWatcher;

public class SearchTextWatcher implements TextWatcher {
    public final SiteListActivity owner;

    public SearchTextWatcher(SiteListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.owner.viewModel.onAction(SiteListViewModel.SiteAction.SEARCH, s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
