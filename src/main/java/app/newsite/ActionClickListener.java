/*
 * Click handler for the new-site dialog's buttons. It greys out and disables the clicked view,
 * then forwards its fixed action and the current name text to the dialog's view model.
 */
package app.newsite;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
   public final NewSiteDialog dialog;
   public final View view;
   public final NewSiteViewModel.NewSiteAction action;

   @Override
   public final void onClick(View clicked) {
      NewSiteDialog dialog = this.dialog;
      View v = this.view;
      NewSiteViewModel.NewSiteAction action = this.action;
      // This is the same 0.4 alpha that setViewEnabled(false) applies, so the button looks
      // disabled until other code enables it again.
      v.setAlpha(0.4F);
      v.setEnabled(false);
      dialog.viewModel.onAction(action, dialog.nameInput.getText().toString());
   }

   public ActionClickListener(NewSiteDialog dialog, View view, NewSiteViewModel.NewSiteAction action) {
      this.dialog = dialog;
      this.view = view;
      this.action = action;
   }
}
