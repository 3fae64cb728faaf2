/*
 * Invoked with a UserInfoClient.UserInfoData or null, it rewrites the dialog's login text, email
 * text and the visibility of its account sections through the fragment's binding. Both branches
 * set the same seven views, so the result never depends on what an earlier call left visible.
 */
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
        // No user info means signed out. The login row offers log-in, the email line shows the
        // synchronizing text, and among the account rows only create-account stays visible.
        if (it == null) {
            this.fragment.getBinding().loginText.setText(this.fragment.getString(R.string.account_log_in));
            this.fragment.getBinding().emailText.setText(this.fragment.getString(R.string.account_email_synchronizing));
            this.fragment.getBinding().organizationSectionLayout.setVisibility(View.GONE);
            this.fragment.getBinding().privacyLayout.setVisibility(View.GONE);
            this.fragment.getBinding().deleteAccountLayout.setVisibility(View.GONE);
            this.fragment.getBinding().organizationItem.rootLayout.setVisibility(View.GONE);
            this.fragment.getBinding().createAccountLayout.setVisibility(View.VISIBLE);
        } else {
            this.fragment.getBinding().emailText.setText(it.email);
            // The single organization item appears only when isEumEnabled is set. The organization
            // section around it is shown either way for a signed-in user.
            if (it.isEumEnabled) {
                this.fragment.getBinding().organizationItem.rootLayout.setVisibility(View.VISIBLE);
            } else {
                this.fragment.getBinding().organizationItem.rootLayout.setVisibility(View.GONE);
            }
            this.fragment.getBinding().loginText.setText(this.fragment.getString(R.string.account_log_out));
            this.fragment.getBinding().organizationSectionLayout.setVisibility(View.VISIBLE);
            this.fragment.getBinding().deleteAccountLayout.setVisibility(View.VISIBLE);
            this.fragment.getBinding().privacyLayout.setVisibility(View.VISIBLE);
            this.fragment.getBinding().createAccountLayout.setVisibility(View.GONE);
        }
        return Unit.INSTANCE;
    }
}
