/*
 * Fragment that renders the signed-in state in a compact account button and opens the account
 * dialog when pressed. Once its view exists, it binds the child views, asks AuthManager for a
 * refresh, and observes the user info and selected organization in AccountViewModel. Either change
 * re-renders from the current user data: the signed-in look comes from a UiActionTask, and the
 * signed-out look from showNotLoggedIn. A refresh also runs on each resume and each time the
 * dialog opens.
 */
package com.gardelio.views.buttons;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import app.account2.AccountDialogFragment;
import app.account2.AccountViewModel;
import app.auth.AccountState;
import app.auth.AuthManager;
import app.organization.OrganizationList;
import app.ui.tasks.UiActionTask;

import cloud.lorvovel.ActionCallback;

import com.gardelio.R;

import java.util.Objects;

import kotlin.Function;
import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import ui.BackPressListener;
import ui.PressFadeListener;

public final class AccountButton extends Fragment {
    
    public static final int DEFAULT_INDEX = 0;
    
    /**
     * Child views bound in onViewCreated; the render methods assume they are already set.
     */
    public ConstraintLayout backgroundLayout;
    public TextView buttonText;
    public ImageView iconNotLoggedIn;
    public TextView logoText;
    public ImageView backgroundEum;
    public ImageView backgroundUser;
    public ImageView backgroundNotLoggedIn;
    /**
     * Created on the first getValue and scoped to the hosting activity, since its store, factory
     * and extras all come from requireActivity. Reading it before the fragment is attached throws,
     * and other fragments of the same activity share the instance.
     */
    public final Lazy viewModel = new ViewModelLazy(
            Reflection.getOrCreateKotlinClass(AccountViewModel.class),
            new ViewModelStoreSupplier(this),
            new ViewModelFactorySupplier(this),
            new CreationExtrasSupplier(null, this)
    );
    
    /**
     * Builds a fresh AccountState from the required context and passes it to AuthManager with an
     * ActionCallback bound to this fragment; that callback, not this method, handles the result.
     * requireContext throws if the fragment is detached.
     */
    public final void refreshAccount() {
        Context context = requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        AccountState accountState = new AccountState(context);
        AuthManager authManager = AuthManager.INSTANCE;
        Context context2 = getContext();
        ActionCallback callback = new ActionCallback(this, accountState, 1);
        authManager.refreshAndReport(context2, callback);
    }
    
    public final AccountViewModel getAccountViewModel() {
        return (AccountViewModel)viewModel.getValue();
    }
    
    /**
     * The argument goes straight to setVisibility, so it must be View.VISIBLE, INVISIBLE or GONE;
     * with no view yet the call does nothing.
     */
    public final void setBackgroundVisibility(int index) {
        if (getView() != null) {
            ConstraintLayout bgLayout = backgroundLayout;
            // A view exists but the layout has not been bound, which raises Kotlin's
            // uninitialized-property exception.
            if (bgLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("backgroundLayout");
                throw null;
            }
            bgLayout.setVisibility(index);
        }
    }
    
    public final void openAccountDialog() {
        // The dialog is shown first and the account is refreshed afterwards; the touch handler
        // below repeats these same two steps.
        new AccountDialogFragment().show(requireActivity().getSupportFragmentManager(), "AccountDialogFragment");
        refreshAccount();
    }
    
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstance
    ) {
        Intrinsics.checkNotNullParameter(
                inflater,
                "inflater"
        );
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
                R.layout.account_button,
                container,
                false
        );
    }
    
    @Override
    public void onResume() {
        super.onResume();
        refreshAccount();
    }
    
    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState
    ) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Every child view is bound before refreshAccount and the observers below run, because
        // their callbacks write to these fields.
        View layoutView = view.findViewById(R.id.constraintlayout_account_button);
        Intrinsics.checkNotNullExpressionValue(layoutView, "view.findViewById(R.id.c…intlayout_account_button)");
        backgroundLayout = (ConstraintLayout)layoutView;
        View buttonTextView = view.findViewById(R.id.textview_account_button);
        Intrinsics.checkNotNullExpressionValue(buttonTextView, "view.findViewById(R.id.textview_account_button)");
        buttonText = (TextView)buttonTextView;
        View iconView = view.findViewById(R.id.icon_not_logged_in);
        Intrinsics.checkNotNullExpressionValue(iconView, "view.findViewById(R.id.icon_not_logged_in)");
        iconNotLoggedIn = (ImageView)iconView;
        View logoTextView = view.findViewById(R.id.textview_account_button_logo);
        Intrinsics.checkNotNullExpressionValue(logoTextView, "view.findViewById(R.id.t…view_account_button_logo)");
        logoText = (TextView)logoTextView;
        View eumView = view.findViewById(R.id.background_eum);
        Intrinsics.checkNotNullExpressionValue(eumView, "view.findViewById(R.id.background_eum)");
        backgroundEum = (ImageView)eumView;
        View userView = view.findViewById(R.id.background_user);
        Intrinsics.checkNotNullExpressionValue(userView, "view.findViewById(R.id.background_user)");
        backgroundUser = (ImageView)userView;
        View notLoggedInView = view.findViewById(R.id.background_not_logged_in);
        Intrinsics.checkNotNullExpressionValue(notLoggedInView, "view.findViewById(R.id.background_not_logged_in)");
        backgroundNotLoggedIn = (ImageView)notLoggedInView;
        refreshAccount();
        ConstraintLayout layout = backgroundLayout;
        if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("backgroundLayout");
            throw null;
        }
        
        // Touch target for the background: onPress does what openAccountDialog does. Equality and
        // hashing go through a function reference to openAccountDialog on this fragment, so two
        // handlers for the same fragment compare equal.
        final class BackPressHandler implements BackPressListener, FunctionAdapter {
            @Override
            public final void onPress() {
                Fragment button = AccountButton.this;
                int index = DEFAULT_INDEX;
                Objects.requireNonNull(button);
                new AccountDialogFragment().show(
                        button.requireActivity().getSupportFragmentManager(),
                        "AccountDialogFragment"
                );
                AccountButton.this.refreshAccount();
            }
            
            @Override
            public final Function<?> getFunctionDelegate() {
                return new FunctionReferenceImpl(
                        0,
                        AccountButton.this,
                        AccountButton.class,
                        "openAccountDialog",
                        "openAccountDialog()V",
                        0
                );
            }
            
            @Override
            public final boolean equals(Object other) {
                if (!(other instanceof BackPressListener) || !(other instanceof FunctionAdapter)) {
                    return false;
                }
                return Intrinsics.areEqual(
                        getFunctionDelegate(),
                        ((FunctionAdapter)other).getFunctionDelegate()
                );
            }
            
            @Override
            public final int hashCode() {
                return getFunctionDelegate().hashCode();
            }
        }
        // PressFadeListener adapts the handler to touch events, so the dialog opens from a touch
        // rather than a click listener.
        layout.setOnTouchListener(new PressFadeListener(new BackPressHandler()));
        LiveData userInfo = getAccountViewModel().userInfo;
        // The view's lifecycle owner, not the fragment's, stops these observers when the view is
        // destroyed, so they never write to views from a torn-down layout.
        LifecycleOwner owner = getViewLifecycleOwner();
        
        final class AccountStateHandler extends Lambda implements Function1 {
            
            AccountStateHandler() {
                super(1);
            }
            
            @Override
            public Object invoke(Object arg) {
                AccountState.UserData state = (AccountState.UserData)arg;
                AccountButton button = AccountButton.this;
                int index = DEFAULT_INDEX;
                // A null user value means no one is signed in.
                if (state == null) {
                    button.showNotLoggedIn();
                } else {
                    button.updateAccountState(state);
                }
                return Unit.INSTANCE;
            }
        }
        userInfo.observe(owner, new LiveDataObserverAdapter(new AccountStateHandler()));
        LiveData selectedOrg = getAccountViewModel().selectedOrganization;
        LifecycleOwner owner2 = getViewLifecycleOwner();
        
        final class OrganizationHandler extends Lambda implements Function1 {
            
            OrganizationHandler() {
                super(1);
            }
            
            @Override
            public Object invoke(Object arg) {
                OrganizationList.OrganizationData organization = (OrganizationList.OrganizationData)arg;
                AccountButton button = AccountButton.this;
                int index = DEFAULT_INDEX;
                // The organization value itself is not read. Any organization change re-renders
                // from the current user data, and a null user still gets the signed-out look.
                AccountState.UserData value = button.getAccountViewModel().userInfo.getValue();
                if (value == null) {
                    button.showNotLoggedIn();
                } else {
                    button.updateAccountState(value);
                }
                return Unit.INSTANCE;
            }
        }
        selectedOrg.observe(owner2, new LiveDataObserverAdapter(new OrganizationHandler()));
    }
    
    public final void updateAccountState(AccountState.UserData state) {
        // Runs only while the fragment is added to an activity; the view changes themselves are
        // made by UiActionTask on the UI thread.
        if (getActivity() != null && isAdded()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new UiActionTask(state, this, 4));
            }
        }
    }
    
    public final void showNotLoggedIn() {
        // Same guard as updateAccountState: a detached fragment skips the update without error.
        if (getActivity() != null && isAdded()) {
            Activity activity = getActivity();
            if (activity != null) {
                // Signed-out look: the user's initials and backgrounds give way to the signed-out
                // icon, the reverse of what the logged-in update shows.
                activity.runOnUiThread(() -> {
                    buttonText.setVisibility(View.GONE);
                    logoText.setVisibility(View.GONE);
                    backgroundUser.setVisibility(View.GONE);
                    backgroundEum.setVisibility(View.GONE);
                    backgroundLayout.setBackgroundResource(0);
                    backgroundNotLoggedIn.setVisibility(View.VISIBLE);
                    iconNotLoggedIn.setVisibility(View.VISIBLE);
                });
            }
        }
    }
    
}
