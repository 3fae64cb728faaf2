/*
 * Routes two listener callbacks to objects fixed at construction, where owner receives the work
 * and argument carries the extra value it needs. A token-refresh result either stores the token on
 * an account view model or logs out and restarts login for the stored screen. A matrix change
 * recomputes a mark placement for the image holder held in argument. Both methods null-check owner
 * and argument before use and keep no state beyond these two fields.
 */
package app.core;

import android.content.Context;
import android.graphics.Matrix;

import analytics.AppScreen;
import analytics.UserAction;
import app.account2.AccountViewModel;
import app.auth.AuthManager;
import app.gcp.CalibrationViewModel;
import app.prefs.AppPreferences;
import checks.Preconditions2;
import com.gardelio.adapters.RenteLixImageRecyclerViewAdapter;
import com.gardelio.views.TouchImageView;
import logging.Logger2;

import java.util.Objects;

/**
 * One class serves two callback interfaces. Each method casts owner and argument to the types it
 * needs, so calling a method on an instance built for another purpose throws ClassCastException.
 */
public final class CallbackAdapter implements TouchImageView.MatrixChangeListener, AuthManager.TokenRefreshCallback {
    public final Object owner;
    public final Object argument;

    public CallbackAdapter(Object owner, Object argument) {
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public void onTokenRefreshed(boolean success, String tokenOrError) {
        AccountViewModel accountViewModel = (AccountViewModel) this.owner;
        AppScreen appScreen = (AppScreen) this.argument;
        Preconditions2.checkNotNull(accountViewModel, "this$0");
        Preconditions2.checkNotNull(appScreen, "$uiContext");
        // On success the string parameter is the token: it is stored on the view model, then
        // PRIVACY is posted to authState.
        if (success) {
            accountViewModel.accessToken = tokenOrError;
            accountViewModel.authState.postValue(AccountViewModel.AccountState.PRIVACY);
        } else {
            // On failure the string is not read. Preferences are logged out first, then the LOGIN
            // action runs for the stored screen, and only after that is LOG_IN posted.
            Logger2.tree.log("Login Workflow: authorizeAndLogin launched from account dialog - Privacy row", new Object[0]);
            AuthManager authManager = AuthManager.INSTANCE;
            Context applicationContext = accountViewModel.getApplication().getApplicationContext();
            Objects.requireNonNull(authManager);
            AppPreferences.INSTANCE.logout(applicationContext);
            accountViewModel.performAction(UserAction.LOGIN, appScreen);
            accountViewModel.authState.postValue(AccountViewModel.AccountState.LOG_IN);
        }
    }

    @Override
    public void onMatrixChanged(Matrix newMatrix) {
        RenteLixImageRecyclerViewAdapter renteLixImageRecyclerViewAdapter = (RenteLixImageRecyclerViewAdapter) this.owner;
        RenteLixImageRecyclerViewAdapter.ImageViewHolder imageViewHolder = (RenteLixImageRecyclerViewAdapter.ImageViewHolder) this.argument;
        Preconditions2.checkNotNull(renteLixImageRecyclerViewAdapter, "this$0");
        Preconditions2.checkNotNull(imageViewHolder, "$holder");
        // The placement is looked up from the adapter's view model by the holder's current adapter
        // position, with null and 1 as the other arguments, and is then applied to this holder
        // with the flag false.
        RenteLixImageRecyclerViewAdapter.updateMarkPosition(imageViewHolder, renteLixImageRecyclerViewAdapter, CalibrationViewModel.getPlacementFor(renteLixImageRecyclerViewAdapter.viewModel, null, imageViewHolder.getAdapterPosition(), 1), false);
    }
}
