/*
 * Sends EDITING_NAME with the field's text to the view model on every change of the site name
 * field. The view model drops the call when the text equals the name it already holds.
 */
package app.newsite;

import android.text.Editable;
import android.text.TextWatcher;

public class NameTextWatcher implements TextWatcher {
   public final NewSiteDialog dialog;

   public NameTextWatcher(NewSiteDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void afterTextChanged(Editable editable) {
   }

   @Override
   public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
      NewSiteDialog dialog = this.dialog;
      dialog.viewModel.onAction(NewSiteViewModel.NewSiteAction.EDITING_NAME, dialog.nameInput.getText().toString());
   }
}
