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
        // Binding views by id: subtitleView login text, titleView email subtext, statusLayout organisation
        // section, panelBinding.rootLayout organisation item, contentLayout privacy, toolsLayout delete,
        // mapLayout create.
        // Null user info means signed out: the button offers log-in, sign-up is shown and the
        // account-only views are hidden.
        if (it == null) {
            this.fragment.getBinding().subtitleView.setText(this.fragment.getString(R.string.account_log_in));
            // While signed out, the email line shows the synchronizing text instead of an address.
            this.fragment.getBinding().titleView.setText(this.fragment.getString(R.string.account_email_synchronizing));
            this.fragment.getBinding().statusLayout.setVisibility(View.GONE);
            this.fragment.getBinding().contentLayout.setVisibility(View.GONE);
            this.fragment.getBinding().toolsLayout.setVisibility(View.GONE);
            this.fragment.getBinding().panelBinding.rootLayout.setVisibility(View.GONE);
            this.fragment.getBinding().mapLayout.setVisibility(View.VISIBLE);
        } else {
            this.fragment.getBinding().titleView.setText(it.email);
            // The EUM view follows the user's flag, while the other signed-in views are always
            // shown.
            if (it.isEumEnabled) {
                this.fragment.getBinding().panelBinding.rootLayout.setVisibility(View.VISIBLE);
            } else {
                this.fragment.getBinding().panelBinding.rootLayout.setVisibility(View.GONE);
            }
            this.fragment.getBinding().subtitleView.setText(this.fragment.getString(R.string.account_log_out));
            this.fragment.getBinding().statusLayout.setVisibility(View.VISIBLE);
            this.fragment.getBinding().toolsLayout.setVisibility(View.VISIBLE);
            this.fragment.getBinding().contentLayout.setVisibility(View.VISIBLE);
            this.fragment.getBinding().mapLayout.setVisibility(View.GONE);
        }
        return Unit.INSTANCE;
    }
}
