/*
 * A one-argument Kotlin function object bound to an AccountDialogFragment. invoke casts its
 * argument to AccountViewModel.AccountState and maps each value to one action on that fragment:
 * starting an activity, launching one of its ActivityResultLaunchers, opening its organization
 * dialog or showing a toast. The fragment must be attached for the context calls, and its
 * launchers must be assigned before LOG_IN or DELETE arrives. After the switch the view model's
 * authState is written, so a value is acted on once unless it is published again.
 */
package app.account2;

import android.content.Intent;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import app.auth.AuthManager;

import com.gardelio.R;
import com.gardelio.activities.PrivacySettingsActivity;
import com.gardelio.activities.SignUpActivity;
import com.gardelio.activities.deleteAccountActivity.DeleteAccountActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Handles the account action published by the view model, then resets it to NONE.
 */
public final class AccountEventHandler extends Lambda implements Function1 {
    /**
     * Fixed at construction; every branch reaches its context, launchers, view model and dialogs
     * through it.
     */
    public final AccountDialogFragment fragment;

    public AccountEventHandler(AccountDialogFragment accountDialogFragment) {
        super(1);
        this.fragment = accountDialogFragment;
    }

    @Override
    public Object invoke(Object obj) {
        Intent intent;
        AccountViewModel.AccountState it = (AccountViewModel.AccountState) obj;
        // A null state skips every action but still falls through to the reset below, because null
        // is not NONE.
        if (it != null) {
            switch (it) {
                case SIGN_UP:
                    intent = new Intent(this.fragment.getContext(), SignUpActivity.class);
                    this.fragment.startActivity(intent);
                    break;
                case LOG_IN:
                    AccountDialogFragment accountDialogFragment = this.fragment;
                    // Login runs through authLauncher with AuthManager's login intent rather than
                    // startActivity, so the outcome is delivered to that launcher's registered
                    // callback.
                    ActivityResultLauncher<Intent> loginLauncher = accountDialogFragment.authLauncher;
                    if (loginLauncher != null) {
                        loginLauncher.launch(AuthManager.INSTANCE.createLoginIntent(accountDialogFragment.requireContext()), null);
                        break;
                    } else {
                        // An unset launcher fails with Kotlin's uninitialized-property exception
                        // under the name authorizeAndLoginLauncher. The throw null is never
                        // reached because the call before it always throws.
                        Intrinsics.throwUninitializedPropertyAccessException("authorizeAndLoginLauncher");
                        throw null;
                    }
                case ORGANIZATIONS:
                    this.fragment.showOrganizationDialog();
                    break;
                case PRIVACY:
                    AccountDialogFragment accountDialogFragment2 = this.fragment;
                    Intent intent2 = new Intent(accountDialogFragment2.getContext(), PrivacySettingsActivity.class);
                    // The privacy screen gets the view model's access token under the extra key
                    // "accessToken", and it must read that same key.
                    // accessToken holds the token that CallbackAdapter stores when the refresh succeeds.
                    intent2.putExtra("accessToken", accountDialogFragment2.getViewModel().accessToken);
                    accountDialogFragment2.startActivity(intent2);
                    break;
                case DELETE:
                    AccountDialogFragment accountDialogFragment3 = this.fragment;
                    // Deletion is also launched through a launcher, resultLauncher, so the
                    // deletion screen's result reaches that launcher's callback.
                    ActivityResultLauncher<Intent> deleteLauncher = accountDialogFragment3.resultLauncher;
                    deleteLauncher.launch(new Intent(accountDialogFragment3.getContext(), DeleteAccountActivity.class), null);
                    break;
                case LOG_OUT:
                    AccountDialogFragment accountDialogFragment4 = this.fragment;
                    intent = AuthManager.INSTANCE.createLogoutIntent();
                    accountDialogFragment4.startActivity(intent);
                    break;
                case NO_INTERNET:
                    Toast.makeText(this.fragment.getContext(), R.string.general_no_internet, Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
        // NONE is the idle value and falls to the default no-op branch. Writing it only when the
        // state differs avoids setting the same value again.
        if (it != AccountViewModel.AccountState.NONE) {
            this.fragment.getViewModel().authState.setValue(AccountViewModel.AccountState.NONE);
        }
        return Unit.INSTANCE;
    }
}
