package app.account2;

import android.view.View;

import app.auth.UserInfoClient;

import com.gardelio.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Shows the account views of the signed-in user, or the signed-out state when there is no user info.
 */
public final class AccountStateHandler extends Lambda implements Function1 {
    public final AccountDialogFragment fragment;

    public AccountStateHandler(AccountDialogFragment accountDialogFragment) {
        super(1);
        this.fragment = accountDialogFragment;
    }

    @Override
    public Object invoke(Object obj) {
        UserInfoClient.UserInfoData it = (UserInfoClient.UserInfoData) obj;
        // Null user info means signed out: the button offers log-in, sign-up is shown and the
        // account-only views are hidden.
        if (it == null) {
            this.fragment.getBinding2().logInOutButton.setText(this.fragment.getString(R.string.account_log_in));
            // While signed out, the email line shows the synchronizing text instead of an address.
            this.fragment.getBinding2().emailText.setText(this.fragment.getString(R.string.account_email_synchronizing));
            // 8 is View.GONE and 0 is View.VISIBLE, the same values as the named constants used
            // beside them.
            this.fragment.getBinding2().organizationsView.setVisibility(8);
            this.fragment.getBinding2().privacyView.setVisibility(8);
            this.fragment.getBinding2().deleteAccountView.setVisibility(8);
            this.fragment.getBinding2().eumView.setVisibility(8);
            this.fragment.getBinding2().signUpView.setVisibility(View.VISIBLE);
        } else {
            this.fragment.getBinding2().emailText.setText(it.email);
            // The EUM view follows the user's flag, while the other signed-in views are always
            // shown.
            if (it.isEumEnabled) {
                this.fragment.getBinding2().eumView.setVisibility(View.VISIBLE);
            } else {
                this.fragment.getBinding2().eumView.setVisibility(8);
            }
            this.fragment.getBinding2().logInOutButton.setText(this.fragment.getString(R.string.account_log_out));
            this.fragment.getBinding2().organizationsView.setVisibility(0);
            this.fragment.getBinding2().deleteAccountView.setVisibility(View.VISIBLE);
            this.fragment.getBinding2().privacyView.setVisibility(View.VISIBLE);
            this.fragment.getBinding2().signUpView.setVisibility(8);
        }
        return Unit.INSTANCE;
    }
}
