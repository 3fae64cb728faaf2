/*
 * Shows the account screen as a dialog placed at the end edge of the window, as wide as its
 * content and as tall as the window allows. onCreateView inflates the layout, looks up every
 * required child view and stores the resulting ScreenBinding in an auto-cleared holder, which
 * getBinding reads from then on. onViewCreated starts a user-info load once per view model, fills
 * in the version text, gives every row a press listener and subscribes five observers to four
 * LiveData fields of the view model. The view model comes from the hosting activity's store
 * through the three producer classes, so it outlives any single dialog instance. onResume sets the
 * gravity, background and size of the dialog window each time the fragment resumes.
 */
package app.account2;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import app.actions.AuthCallbacks;
import app.actions.ListenerDispatcher;
import app.auth.AuthManager;
import app.binding.PanelBinding;
import app.binding.ScreenBinding;
import app.callbacks.ActionDispatcher;
import app.callbacks.ActionDispatcher2;
import app.callbacks.ActionDispatcher3;
import app.callbacks.ActionRunner;
import app.callbacks.DialogActionDispatcher;
import app.callbacks.GcpActionTask;
import com.gardelio.activities.DisclaimerActivity;
import ui.BackPressListener;
import app.callbacks.PopupActionTask;
import app.callbacks.ToolsActionDispatcher;

import com.gardelio.R;
import com.gardelio.util.AutoClearedValue;

import androidx.activity.result.contract.ActivityResultContracts;
import app.core.ListenerAdapter2;

import util.WindowUtils;
import app.gcp.ui.MarkerListHolder;
import app.gcp.ui.SwitchClickListener;

import java.util.Objects;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import app.loader.ProjectLoadState;

import logging.Logger2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.reflect.KProperty;
import androidx.lifecycle.ViewModelLazy;
import ui.PressFadeListener;

import checks.Preconditions2;
import app.bindings.ViewBindings;
import app.dialog4.UrlOpener;
import android.view.Gravity;

/**
 * Both activity-result launchers are registered before the fragment reaches onCreate: one in the
 * constructor and one in onAttach. Binding-based code is only valid while the auto-cleared holder
 * contains the ScreenBinding set in onCreateView.
 */
public final class AccountDialogFragment extends DialogFragment {

    /**
     * Launcher whose results go to AuthCallbacks. It is assigned in onAttach, so it stays null
     * until the fragment has been attached.
     */
    public ActivityResultLauncher<Intent> authLauncher;

    /**
     * Launcher registered in the constructor with a ListenerAdapter2 callback built on this
     * fragment. It can be final because registration happens once per instance, before the
     * fragment is created.
     */
    public final ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Supplies the codes that showOrganizationDialog lists. The field is public and is not
     * assigned in this class. While it is null, showOrganizationDialog shows nothing.
     */
    public MarkerListHolder markerListHolder;

    /**
     * Holds the ScreenBinding written in onCreateView. getBinding throws while the holder has no
     * value.
     */
    public final AutoClearedValue bindingValue = new AutoClearedValue(this);

    /**
     * Resolved on the first getViewModel call and cached after that. StoreProducer and
     * FactoryProducer take the hosting activity's ViewModelStore and default factory, and
     * ExtrasProducer takes the activity's creation extras. The AccountViewModel is therefore
     * scoped to the activity: it is shared with any other code that uses that store, and it
     * survives the dialog being dismissed and reopened. Reading it before the fragment is attached
     * fails inside requireActivity.
     */
    public final ViewModelLazy viewModelLazy = new ViewModelLazy(Reflection.getOrCreateKotlinClass(AccountViewModel.class), new StoreProducer(this), new FactoryProducer(this), new ExtrasProducer(null, this));

    /**
     * Single-element array holding the property reference that goes with bindingValue. getBinding
     * and onCreateView read only index 0.
     */
    public static final KProperty<Object>[] delegatedProperties;

    // Property reference that keys the auto-cleared binding value.
    static {
        KProperty[] properties = new KProperty[1];
        // The reference describes a property called binding whose getter is getBinding. Both
        // readers only null-check it and never pass it to the holder, so the stored binding does
        // not depend on it.
        PropertyReference1Impl bindingProperty = new PropertyReference1Impl(AccountDialogFragment.class, "binding", "getBinding()Lcom/gardelio/databinding/AccountDialogFragmentBinding;", 0);
        Reflection.property1(bindingProperty);
        properties[0] = bindingProperty;
        delegatedProperties = properties;
    }

    public AccountDialogFragment() {
        // Registering during construction keeps the call ahead of onCreate, as
        // registerForActivityResult requires. The following check throws NullPointerException if
        // the call returns null instead of storing a null launcher.
        ActivityResultLauncher<Intent> registerForActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ListenerAdapter2(this));
        Preconditions2.checkNotNullExpressionValue(registerForActivityResult, "registerForActivityResul…)\n            }\n        }");
        this.resultLauncher = registerForActivityResult;
    }


    /**
     * Returns the binding that onCreateView stored. It throws IllegalStateException whenever the
     * holder is empty, for example when called before onCreateView has run. The property reference
     * is only null-checked. The cast relies on the holder containing a ScreenBinding, which is the
     * only type onCreateView writes there.
     */
    public final ScreenBinding getBinding() {
        AutoClearedValue autoClearedValue = this.bindingValue;
        KProperty<Object> kProperty = delegatedProperties[0];
        Objects.requireNonNull(autoClearedValue);
        Preconditions2.checkNotNullParameter(kProperty, "property");
        Object obj = autoClearedValue.value;
        if (obj == null) {
            throw new IllegalStateException("should never call auto-cleared-value get when it might not be available");
        }
        return (ScreenBinding) obj;
    }

    /**
     * The first call creates or fetches the model through the activity-scoped producers, so
     * callers must run after onAttach. Every later call returns the same cached instance.
     */
    public final AccountViewModel getViewModel() {
        return (AccountViewModel) this.viewModelLazy.getValue();
    }

    /**
     * Opens a list dialog with one entry per string in markerListHolder.codes. When an entry is
     * tapped, its index goes to SwitchClickListener and the list closes, as setItems lists do.
     * When no holder is set, the method returns without building a dialog.
     */
    public final void showOrganizationDialog() {
        MarkerListHolder markerListHolder = this.markerListHolder;
        if (markerListHolder != null) {
            Context requireContext = requireContext();
            Preconditions2.checkNotNullExpressionValue(requireContext, "requireContext()");
            SwitchClickListener switchClickListener = new SwitchClickListener(this, 3);
            // Uses the app's AlertDialogCustom style instead of the theme default.
            AlertDialog.Builder builder = new MaterialAlertDialogBuilder(requireContext, R.style.AlertDialogCustom);
            String string = requireContext.getString(R.string.account_organization_select);
            builder.setTitle(string);
            builder.setItems(markerListHolder.codes, switchClickListener);
            builder.show();
        }
    }

    /**
     * Registers the authorization launcher when the fragment attaches. onAttach precedes onCreate,
     * so this still meets the rule that launchers are registered before the fragment is created.
     * AuthManager.instance must already exist, or requireNonNull throws NullPointerException.
     */
    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public void onAttach(Context context) {
        Preconditions2.checkNotNullParameter(context, "context");
        super.onAttach(context);
        AuthManager authManager = AuthManager.instance;
        ListenerDispatcher listenerDispatcher = new ListenerDispatcher(this, 12);
        Objects.requireNonNull(authManager);
        // getContext() returns the host context here because super.onAttach has already run.
        // AuthCallbacks receives it together with a ListenerDispatcher built on this fragment.
        ActivityResultLauncher<Intent> registerForActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new AuthCallbacks(getContext(), listenerDispatcher));
        Preconditions2.checkNotNullExpressionValue(registerForActivityResult, "getInstance().getAuthori…questUserInfo()\n        }");
        this.authLauncher = registerForActivityResult;
    }

    /**
     * Builds the ScreenBinding by hand. Each required id is looked up in a fixed order, and each
     * successful lookup nests the next one. The first id that cannot be found ends the method with
     * a NullPointerException that names that id's resource. The method never returns null.
     */
    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Preconditions2.checkNotNullParameter(layoutInflater, "inflater");
        // attachToRoot is false, so the container only supplies layout parameters; the fragment
        // machinery attaches the returned root itself.
        View inflate = layoutInflater.inflate(R.layout.account_dialog_fragment, viewGroup, false);
        // i2 always holds the id of the main-layout lookup in progress, so a failed lookup falls
        // out of the nesting to the final throw with that id still in i2. For example, if
        // textview_account_version is absent, i2 equals R.id.textview_account_version and the
        // message reads "Missing required view with ID: " followed by its name from
        // getResourceName, which has the form package:id/entry.
        int i2 = R.id.constraintlayout_account_details_create;
        ConstraintLayout constraintLayout = (ConstraintLayout) ViewBindings.findChildViewById(inflate, i2);
        // This label lets a main-layout failure that happens after the organisation row was bound
        // skip the row's own throw and reach the final one.
        lookup:
        if (constraintLayout != null) {
            i2 = R.id.constraintlayout_account_details_delete;
            ConstraintLayout constraintLayout2 = (ConstraintLayout) ViewBindings.findChildViewById(inflate, i2);
            if (constraintLayout2 != null) {
                i2 = R.id.constraintlayout_account_details_email;
                ConstraintLayout constraintLayout3 = (ConstraintLayout) ViewBindings.findChildViewById(inflate, i2);
                if (constraintLayout3 != null) {
                    i2 = R.id.constraintlayout_account_details_login;
                    ConstraintLayout constraintLayout4 = (ConstraintLayout) ViewBindings.findChildViewById(inflate, i2);
                    if (constraintLayout4 != null) {
                        i2 = R.id.constraintlayout_account_details_privacy;
                        ConstraintLayout constraintLayout5 = (ConstraintLayout) ViewBindings.findChildViewById(inflate, i2);
                        if (constraintLayout5 != null) {
                            i2 = R.id.constraintlayout_account_details_section;
                            ConstraintLayout constraintLayout6 = (ConstraintLayout) ViewBindings.findChildViewById(inflate, i2);
                            if (constraintLayout6 != null) {
                                i2 = R.id.constraintlayout_account_more_3rd;
                                ConstraintLayout constraintLayout7 = (ConstraintLayout) ViewBindings.findChildViewById(inflate, i2);
                                if (constraintLayout7 != null) {
                                    i2 = R.id.constraintlayout_account_more_community;
                                    ConstraintLayout constraintLayout8 = (ConstraintLayout) ViewBindings.findChildViewById(inflate, i2);
                                    if (constraintLayout8 != null) {
                                        i2 = R.id.constraintlayout_account_more_disclaimer;
                                        ConstraintLayout constraintLayout9 = (ConstraintLayout) ViewBindings.findChildViewById(inflate, i2);
                                        if (constraintLayout9 != null) {
                                            i2 = R.id.constraintlayout_account_more_documentation;
                                            ConstraintLayout constraintLayout10 = (ConstraintLayout) ViewBindings.findChildViewById(inflate, i2);
                                            if (constraintLayout10 != null) {
                                                i2 = R.id.constraintlayout_account_more_onboarding;
                                                ConstraintLayout constraintLayout11 = (ConstraintLayout) ViewBindings.findChildViewById(inflate, i2);
                                                if (constraintLayout11 != null) {
                                                    i2 = R.id.constraintlayout_account_more_policy;
                                                    ConstraintLayout constraintLayout12 = (ConstraintLayout) ViewBindings.findChildViewById(inflate, i2);
                                                    if (constraintLayout12 != null) {
                                                        i2 = R.id.constraintlayout_account_more_section;
                                                        ConstraintLayout constraintLayout13 = (ConstraintLayout) ViewBindings.findChildViewById(inflate, i2);
                                                        if (constraintLayout13 != null) {
                                                            i2 = R.id.constraintlayout_account_organisation_main;
                                                            // The organisation row is a nested layout. Its
                                                            // children are searched inside findChildView instead
                                                            // of inflate, and i5 tracks their ids separately
                                                            // from i2.
                                                            View findChildView = ViewBindings.findChildViewById(inflate, i2);
                                                            if (findChildView != null) {
                                                                ConstraintLayout constraintLayout14 = (ConstraintLayout) findChildView;
                                                                int i5 = R.id.constraintlayout_account_organizations_item_logo;
                                                                // If any of these five child lookups fails, control
                                                                // leaves through the row-specific throw after the
                                                                // inner blocks, with i5 naming the missing child.
                                                                ConstraintLayout constraintLayout15 = (ConstraintLayout) ViewBindings.findChildViewById(findChildView, i5);
                                                                if (constraintLayout15 != null) {
                                                                    i5 = R.id.imageview_account_organizations_item_arrow;
                                                                    ImageView imageView = (ImageView) ViewBindings.findChildViewById(findChildView, i5);
                                                                    if (imageView != null) {
                                                                        i5 = R.id.textview_account_organizations_item_logo;
                                                                        TextView textView = (TextView) ViewBindings.findChildViewById(findChildView, i5);
                                                                        if (textView != null) {
                                                                            i5 = R.id.textview_account_organizations_item_name;
                                                                            TextView textView2 = (TextView) ViewBindings.findChildViewById(findChildView, i5);
                                                                            if (textView2 != null) {
                                                                                i5 = R.id.textview_account_organizations_item_role;
                                                                                TextView textView3 = (TextView) ViewBindings.findChildViewById(findChildView, i5);
                                                                                if (textView3 != null) {
                                                                                    // The row's root view fills both of the first two
                                                                                    // PanelBinding slots: it is the panel's root and
                                                                                    // also the first child slot.
                                                                                    PanelBinding panelBinding = new PanelBinding(constraintLayout14, constraintLayout14, constraintLayout15, imageView, textView, textView2, textView3);
                                                                                    // From here on the lookups search the main layout
                                                                                    // again, so a failure is reported through i2 and
                                                                                    // break lookup.
                                                                                    i2 = R.id.constraintlayout_account_organisation_section;
                                                                                    ConstraintLayout constraintLayout16 = (ConstraintLayout) ViewBindings.findChildViewById(inflate, i2);
                                                                                    if (constraintLayout16 != null) {
                                                                                        i2 = R.id.constraintlayout_account_version_section;
                                                                                        ConstraintLayout constraintLayout17 = (ConstraintLayout) ViewBindings.findChildViewById(inflate, i2);
                                                                                        if (constraintLayout17 != null) {
                                                                                            i2 = R.id.imageview_account_back;
                                                                                            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(inflate, i2);
                                                                                            if (imageView2 != null) {
                                                                                                i2 = R.id.imageview_account_details_delete_arrow;
                                                                                                ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                if (imageView3 != null) {
                                                                                                    i2 = R.id.imageview_account_details_privacy_arrow;
                                                                                                    ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                    if (imageView4 != null) {
                                                                                                        i2 = R.id.imageview_account_more_3rd;
                                                                                                        ImageView imageView5 = (ImageView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                        if (imageView5 != null) {
                                                                                                            i2 = R.id.imageview_account_more_community_arrow;
                                                                                                            ImageView imageView6 = (ImageView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                            if (imageView6 != null) {
                                                                                                                i2 = R.id.imageview_account_more_disclaimer;
                                                                                                                ImageView imageView7 = (ImageView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                if (imageView7 != null) {
                                                                                                                    i2 = R.id.imageview_account_more_documentation_arrow;
                                                                                                                    ImageView imageView8 = (ImageView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                    if (imageView8 != null) {
                                                                                                                        i2 = R.id.imageview_account_more_policy_arrow;
                                                                                                                        ImageView imageView9 = (ImageView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                        if (imageView9 != null) {
                                                                                                                            i2 = R.id.scrollview_account;
                                                                                                                            ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                            if (scrollView != null) {
                                                                                                                                i2 = R.id.textview_account_details_create;
                                                                                                                                TextView textView4 = (TextView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                                if (textView4 != null) {
                                                                                                                                    i2 = R.id.textview_account_details_delete;
                                                                                                                                    TextView textView5 = (TextView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                                    if (textView5 != null) {
                                                                                                                                        i2 = R.id.textview_account_details_email;
                                                                                                                                        TextView textView6 = (TextView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                                        if (textView6 != null) {
                                                                                                                                            i2 = R.id.textview_account_details_email_subtext;
                                                                                                                                            TextView textView7 = (TextView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                                            if (textView7 != null) {
                                                                                                                                                i2 = R.id.textview_account_details_login;
                                                                                                                                                TextView textView8 = (TextView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                                                if (textView8 != null) {
                                                                                                                                                    i2 = R.id.textview_account_details_privacy;
                                                                                                                                                    TextView textView9 = (TextView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                                                    if (textView9 != null) {
                                                                                                                                                        i2 = R.id.textview_account_details_title;
                                                                                                                                                        TextView textView10 = (TextView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                                                        if (textView10 != null) {
                                                                                                                                                            i2 = R.id.textview_account_more;
                                                                                                                                                            TextView textView11 = (TextView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                                                            if (textView11 != null) {
                                                                                                                                                                i2 = R.id.textview_account_more_3rd;
                                                                                                                                                                TextView textView12 = (TextView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                                                                if (textView12 != null) {
                                                                                                                                                                    i2 = R.id.textview_account_more_community;
                                                                                                                                                                    TextView textView13 = (TextView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                                                                    if (textView13 != null) {
                                                                                                                                                                        i2 = R.id.textview_account_more_disclaimer;
                                                                                                                                                                        TextView textView14 = (TextView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                                                                        if (textView14 != null) {
                                                                                                                                                                            i2 = R.id.textview_account_more_documentation;
                                                                                                                                                                            TextView textView15 = (TextView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                                                                            if (textView15 != null) {
                                                                                                                                                                                i2 = R.id.textview_account_more_onboarding;
                                                                                                                                                                                TextView textView16 = (TextView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                                                                                if (textView16 != null) {
                                                                                                                                                                                    i2 = R.id.textview_account_more_policy;
                                                                                                                                                                                    TextView textView17 = (TextView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                                                                                    if (textView17 != null) {
                                                                                                                                                                                        i2 = R.id.textview_account_organizations;
                                                                                                                                                                                        TextView textView18 = (TextView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                                                                                        if (textView18 != null) {
                                                                                                                                                                                            i2 = R.id.textview_account_version;
                                                                                                                                                                                            TextView textView19 = (TextView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                                                                                            if (textView19 != null) {
                                                                                                                                                                                                i2 = R.id.textview_account_version_title;
                                                                                                                                                                                                TextView textView20 = (TextView) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                                                                                                if (textView20 != null) {
                                                                                                                                                                                                    i2 = R.id.toolbar_account;
                                                                                                                                                                                                    // The toolbar and the divider below it are the last
                                                                                                                                                                                                    // required views. Only when every lookup above has
                                                                                                                                                                                                    // succeeded does the binding get built.
                                                                                                                                                                                                    Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(inflate, i2);
                                                                                                                                                                                                    if (toolbar != null) {
                                                                                                                                                                                                        i2 = R.id.view_account_version_divider;
                                                                                                                                                                                                        View findChildView2 = ViewBindings.findChildViewById(inflate, i2);
                                                                                                                                                                                                        if (findChildView2 != null) {
                                                                                                                                                                                                            // The inflated root must itself be a
                                                                                                                                                                                                            // ConstraintLayout, otherwise this cast throws
                                                                                                                                                                                                            // ClassCastException.
                                                                                                                                                                                                            ConstraintLayout constraintLayout18 = (ConstraintLayout) inflate;
                                                                                                                                                                                                            // Argument order must match the ScreenBinding
                                                                                                                                                                                                            // constructor. Most neighbouring parameters share a
                                                                                                                                                                                                            // type, so swapping two of them would still compile
                                                                                                                                                                                                            // but would bind the wrong views.
                                                                                                                                                                                                            ScreenBinding screenBinding = new ScreenBinding(constraintLayout18, constraintLayout, constraintLayout2, constraintLayout3, constraintLayout4, constraintLayout5, constraintLayout6, constraintLayout7, constraintLayout8, constraintLayout9, constraintLayout10, constraintLayout11, constraintLayout12, constraintLayout13, panelBinding, constraintLayout16, constraintLayout17, imageView2, imageView3, imageView4, imageView5, imageView6, imageView7, imageView8, imageView9, scrollView, textView4, textView5, textView6, textView7, textView8, textView9, textView10, textView11, textView12, textView13, textView14, textView15, textView16, textView17, textView18, textView19, textView20, toolbar, findChildView2);
                                                                                                                                                                                                            // Writes directly to the holder's value field. The
                                                                                                                                                                                                            // property reference is checked but never handed to
                                                                                                                                                                                                            // the holder.
                                                                                                                                                                                                            AutoClearedValue autoClearedValue = this.bindingValue;
                                                                                                                                                                                                            KProperty<Object> kProperty = delegatedProperties[0];
                                                                                                                                                                                                            Objects.requireNonNull(autoClearedValue);
                                                                                                                                                                                                            Preconditions2.checkNotNullParameter(kProperty, "property");
                                                                                                                                                                                                            autoClearedValue.value = screenBinding;
                                                                                                                                                                                                            // Reads the binding back through getBinding, so the
                                                                                                                                                                                                            // returned root is the one now stored. getBinding
                                                                                                                                                                                                            // cannot throw at this point because the value was
                                                                                                                                                                                                            // just set.
                                                                                                                                                                                                            return getBinding().rootLayout;
                                                                                                                                                                                                        }
                                                                                                                                                                                                    }
                                                                                                                                                                                                }
                                                                                                                                                                                            }
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                    // A view missing from the main layout is reported against the main layout.
                                                                                    break lookup;
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                // Reached only when a lookup inside the organisation
                                                                // row fails. i5 holds that child's id and is copied
                                                                // into i2, and the name is resolved through the
                                                                // row's resources. Example: a missing
                                                                // textview_account_organizations_item_role produces
                                                                // a message naming that id.
                                                                i2 = i5;
                                                                throw new NullPointerException("Missing required view with ID: ".concat(findChildView.getResources().getResourceName(i2)));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when a main-layout lookup fails. This covers the ids before the organisation
        // row, constraintlayout_account_organisation_main itself when findChildView is null, and
        // every id after the row by way of break lookup.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i2)));
    }

    /**
     * Adjusts the dialog window every time the fragment resumes. By then DialogFragment has
     * created and shown the dialog. getDialog() returns null when the fragment is not shown as a
     * dialog, so each of the three steps checks the dialog and its window before changing them.
     */
    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        WindowUtils.configure(this);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The end edge: the right side in left-to-right layouts, the left side in
                // right-to-left ones.
                window.setGravity(Gravity.END);
            }
        }
        Dialog dialog2 = getDialog();
        if (dialog2 != null) {
            Window window2 = dialog2.getWindow();
            if (window2 != null) {
                // The colour is resolved against the context's theme when there is one. Without a
                // context, null is passed as the theme and the colour resolves without one.
                Resources resources = getResources();
                int i2 = R.color.transparent;
                Context context = getContext();
                // The dialog theme's window background is replaced by a ColorDrawable of the
                // transparent colour resource.
                window2.setBackgroundDrawable(new ColorDrawable(resources.getColor(i2, context != null ? context.getTheme() : null)));
            }
        }
        Dialog dialog3 = getDialog();
        if (dialog3 != null) {
            Window window3 = dialog3.getWindow();
            if (window3 != null) {
                // The width fits the content and the height fills the available space.
                window3.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * Runs every time the view is created, so any one-off work is guarded by the view model's
     * userInfoRequested flag.
     */
    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        Preconditions2.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        AccountViewModel viewModel = getViewModel();
        // Only the first view creation for this view model builds ProjectLoadState and calls
        // requestUserInfo. Because the model is activity-scoped, reopening the dialog in the same
        // activity, or recreating its view, skips this branch.
        if (!viewModel.userInfoRequested) {
            Context applicationContext = viewModel.getApplication().getApplicationContext();
            Preconditions2.checkNotNullExpressionValue(applicationContext, "getApplication<Application>().applicationContext");
            // Built from the application context, so the long-lived model is handed the
            // application's context and not this fragment's.
            viewModel.cloudModel = new ProjectLoadState(applicationContext);
            viewModel.requestUserInfo();
        }
        // Turned off when either git resource lookup throws; while it is off, the version text has
        // no git suffix.
        boolean gitInfoAvailable = true;
        // Set whether or not this call did the load, so a recreated view never triggers requestUserInfo
        // again.
        viewModel.userInfoRequested = true;
        TextView textView = getBinding().versionText;
        // Three arguments for the account_app_version_value format string: two fixed literals
        // first, then the optional git suffix built below.
        Object[] formatArgs = new Object[3];
        formatArgs[0] = "1.27.3";
        formatArgs[1] = 1517;
        Context appContext = getViewModel().getApplication().getApplicationContext();
        String commitHash = null;
        String branch = null;
        try {
            // Both lookups share one try block. A missing commit-hash resource therefore also
            // drops a branch name that was found successfully.
            branch = appContext.getString(R.string.gitCurrentBranch);
            // Keeps only the part after the last slash. "a/b/main" becomes "main". A name with no
            // slash stays whole, because lastIndexOf returns -1 and the start index becomes 0.
            branch = branch.substring(branch.lastIndexOf("/") + 1);
            commitHash = appContext.getString(R.string.gitLastCommitHashValue);
        } catch (Resources.NotFoundException e) {
            // The exception is logged and not rethrown, so missing build metadata only shortens
            // the version text instead of breaking the screen.
            Logger2.tree.error(e);
            gitInfoAvailable = false;
        }
        // Branch and commit are appended only when both resources exist and the auth manager allows it.
        formatArgs[2] = gitInfoAvailable && AuthManager.instance.isInternalUser(appContext) ? "\n • " + branch + "\n • " + commitHash : "";
        // The format string decides where each of the three arguments appears.
        textView.setText(getString(R.string.account_app_version_value, formatArgs));
        // Each row below gets a PressFadeListener wrapped around its action. The rows therefore
        // respond through touch listeners, not click listeners, and the wrapper decides when the
        // action runs.
        ImageView imageView = getBinding().backButton;
        // The back button's action is a FragmentDismissAdapter built on this fragment.
        FragmentDismissAdapter fragmentDismissAdapter = new FragmentDismissAdapter(this);
        imageView.setOnTouchListener(new PressFadeListener(fragmentDismissAdapter));
        // The organisation row is reached through the nested PanelBinding rather than directly on
        // ScreenBinding.
        ViewGroup viewGroup = getBinding().organizationItem.rootLayout;
        ActionDispatcher3 actionDispatcher3 = new ActionDispatcher3(this, 5);
        viewGroup.setOnTouchListener(new PressFadeListener(actionDispatcher3));
        // The create-account, login, privacy and delete-account rows each get their own action
        // object built on this fragment. The integer passed with each one selects that object's
        // behaviour and is not interpreted here.
        ViewGroup viewGroup2 = getBinding().createAccountLayout;
        PopupActionTask popupActionTask = new PopupActionTask(this, 6);
        viewGroup2.setOnTouchListener(new PressFadeListener(popupActionTask));
        ViewGroup viewGroup3 = getBinding().loginLayout;
        ActionDispatcher actionDispatcher = new ActionDispatcher(this, 5);
        viewGroup3.setOnTouchListener(new PressFadeListener(actionDispatcher));
        ViewGroup viewGroup4 = getBinding().privacyLayout;
        ActionRunner actionRunner = new ActionRunner(this, 5);
        viewGroup4.setOnTouchListener(new PressFadeListener(actionRunner));
        ViewGroup viewGroup5 = getBinding().deleteAccountLayout;
        ActionDispatcher2 actionDispatcher2 = new ActionDispatcher2(this, 4);
        viewGroup5.setOnTouchListener(new PressFadeListener(actionDispatcher2));
        ViewGroup viewGroup6 = getBinding().onboardingLayout;
        DialogActionDispatcher dialogActionDispatcher = new DialogActionDispatcher(this, 6);
        viewGroup6.setOnTouchListener(new PressFadeListener(dialogActionDispatcher));
        ViewGroup viewGroup7 = getBinding().documentationLayout;
        // The documentation and community rows share UrlOpener. Each gets its own URL string
        // resource, read once here when the view is created.
        String string2 = getString(R.string.web_url_pix4d_documentation);
        UrlOpener urlOpener = new UrlOpener(string2, this);
        viewGroup7.setOnTouchListener(new PressFadeListener(urlOpener));
        ViewGroup viewGroup8 = getBinding().communityLayout;
        String string3 = getString(R.string.web_url_pix4d_community);
        UrlOpener urlOpener2 = new UrlOpener(string3, this);
        viewGroup8.setOnTouchListener(new PressFadeListener(urlOpener2));
        // The policy and third-party rows follow the same pattern, with GcpActionTask and
        // ToolsActionDispatcher as their actions.
        ViewGroup viewGroup9 = getBinding().policyLayout;
        GcpActionTask gcpActionTask = new GcpActionTask(this, 5);
        viewGroup9.setOnTouchListener(new PressFadeListener(gcpActionTask));
        ViewGroup viewGroup10 = getBinding().thirdPartyLayout;
        ToolsActionDispatcher toolsActionDispatcher = new ToolsActionDispatcher(this, 3);
        viewGroup10.setOnTouchListener(new PressFadeListener(toolsActionDispatcher));
        ViewGroup viewGroup11 = getBinding().disclaimerLayout;
        // The disclaimer row opens the disclaimer read-only (DisclaimerActivity reads this extra).
        BackPressListener navigationCallback = () -> startActivity(new Intent(getContext(), DisclaimerActivity.class).putExtra("isShownFromAccountDialog", true));
        viewGroup11.setOnTouchListener(new PressFadeListener(navigationCallback));
        // Every observer is tied to the view's lifecycle owner. Observers are removed when the
        // view is destroyed and added again on the next onViewCreated. Each one receives the
        // current value as soon as the view is started, so a recreated view is filled from the
        // model without a new request. authState values go to AccountEventHandler.
        getViewModel().authState.observe(getViewLifecycleOwner(), new ObserverAdapter(new AccountEventHandler(this)));
        // userInfo values go to AccountStateHandler.
        getViewModel().userInfo.observe(getViewLifecycleOwner(), new ObserverAdapter(new AccountStateHandler(this)));
        // selectedOrganization values go to AccountUserHandler here and also to
        // AccountSelectionHandler, which is registered below.
        getViewModel().selectedOrganization.observe(getViewLifecycleOwner(), new ObserverAdapter(new AccountUserHandler(this)));
        // organizations values go to AccountListHandler.
        getViewModel().organizations.observe(getViewLifecycleOwner(), new ObserverAdapter(new AccountListHandler(this)));
        // selectedOrganization has a second observer here, and both handlers receive every value.
        getViewModel().selectedOrganization.observe(getViewLifecycleOwner(), new ObserverAdapter(new AccountSelectionHandler(this)));
    }
}
