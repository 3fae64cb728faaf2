/*
 * Dialog where the user names and creates a new site. onCreate binds the views, takes
 * NewSiteViewModel from the activity's ViewModelStore, wires the buttons and name field to it, and
 * observes its dismiss, state and name-error LiveData. Input flows from the listeners into the
 * view model's onAction, and results come back only through those observers, which update the
 * views or call reset(). reset() clears the name in both the view model and the field, hides the
 * keyboard and dismisses the dialog.
 */
package app.newsite;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import app.callbacks.LiveDataObserver;
import app.site2.SiteData;
import util.WindowUtils;
import com.gardelio.R;
import android.view.WindowManager;
import android.content.Context;

public class NewSiteDialog extends Dialog {
   public static final int NO_FLAG;
   public TextView cancelButton;
   public TextView createButton;
   public TextView errorText;
   public EditText nameInput;
   public ProgressBar progressBar;
   public NewSiteViewModel viewModel;
   /**
    * The activity must implement both ViewModelStoreOwner and LifecycleOwner, or the casts in
    * onCreate throw ClassCastException.
    */
   public Activity activity;
   /**
    * Passed to the view model in onCreate as its site.
    */
   public SiteData site;

   static {
      NO_FLAG = 0;
   }

   public NewSiteDialog(Activity activity, SiteData site) {
      super(activity);
      this.activity = activity;
      this.site = site;
   }

   public final void reset() {
      // siteName is cleared before the field, so the EDITING_NAME sent by setText("") matches
      // siteName and is dropped, which leaves nameError untouched.
      this.viewModel.siteName = "";
      this.setViewEnabled(this.cancelButton, true);
      this.setViewEnabled(this.nameInput, true);
      this.nameInput.setText("");
      this.errorText.setText("");
      this.progressBar.setVisibility(View.INVISIBLE);
      // The keyboard can be hidden only through a window token, so the focused view supplies one.
      // With no focused view this step is skipped.
      View view = this.getCurrentFocus();
      if (view != null) {
         ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
               .hideSoftInputFromWindow(view.getWindowToken(), 0);
         this.dismiss();
      }

      this.dismiss();
   }

   /**
    * An alpha of 0.4 is the disabled look that ActionClickListener also uses.
    */
   public void setViewEnabled(View view, boolean enabled) {
      view.setAlpha(enabled ? 1.0F : 0.4F);
      view.setEnabled(enabled);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_add_new_site);
      WindowUtils.setLightStatusBar(this.getWindow().getDecorView(), true);
      this.cancelButton = (TextView) this.findViewById(R.id.textview_add_new_site_cancel);
      this.createButton = (TextView) this.findViewById(R.id.textview_add_new_site_create);
      this.nameInput = (EditText) this.findViewById(R.id.edittext_add_new_site);
      this.progressBar = (ProgressBar) this.findViewById(R.id.progressbar_add_new_site);
      this.errorText = (TextView) this.findViewById(R.id.textview_error_naming_site);
      this.nameInput.requestFocus();
      // The view model is scoped to the activity, so it and its siteName outlive this dialog and
      // persist across dialogs shown on the same activity.
      this.viewModel = new ViewModelProvider((ViewModelStoreOwner) this.activity).get(NewSiteViewModel.class);
      View cancelButton = this.cancelButton;
      cancelButton.setOnClickListener(new ActionClickListener(this, cancelButton, NewSiteViewModel.NewSiteAction.CANCEL));
      View createButton = this.createButton;
      createButton.setOnClickListener(new ActionClickListener(this, createButton, NewSiteViewModel.NewSiteAction.CREATE));
      this.nameInput.addTextChangedListener(new NameTextWatcher(this));
      // verticalMargin is a fraction of the screen height, so this offsets the window by 7% of it.
      this.getWindow().getAttributes().verticalMargin = -0.07F;
      NewSiteViewModel viewModel = this.viewModel;
      SiteData site = this.site;
      // This is set before the observers below are added. LiveData hands its current value to a
      // newly active observer, so the state observer starts from INITIAL_STATE.
      viewModel.state.setValue(NewSiteViewModel.NewSiteState.INITIAL_STATE);
      viewModel.site = site;
      // The observers follow the activity's lifecycle, not the dialog's, so they stay active after
      // dismiss.
      // A dismiss request closes the dialog through reset(), as a successful create does.
      this.viewModel.dismissRequest.observe((LifecycleOwner) this.activity, value -> reset());
      this.viewModel.state.observe((LifecycleOwner) this.activity, new LiveDataObserver(this, 2));
      this.viewModel.nameError.observe((LifecycleOwner) this.activity, new ViewUpdateObserver(this, 0));
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      // Re-applies the light status bar each time the dialog gains focus again.
      if (hasFocus) {
         WindowUtils.setLightStatusBar(this.getWindow().getDecorView(), true);
      }
   }

   @Override
   public void show() {
      // Keep the window unfocusable while showing, then restore focus
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      super.show();
      WindowUtils.setLightStatusBar(this.getWindow().getDecorView(), true);
      this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
   }
}
