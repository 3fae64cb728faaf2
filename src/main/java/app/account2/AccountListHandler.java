/*
 * A one-argument function object that takes a list of OrganizationList.OrganizationData. On each
 * call it replaces the fragment's markerListHolder with a new MarkerListHolder built from the
 * fragment's context, that list and the view model's current selectedOrganization value.
 * AccountSelectionHandler later changes the selection inside the holder made here.
 */
package app.account2;

import android.content.Context;

import app.gcp.ui.MarkerListHolder;

import app.organization.OrganizationList;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Builds the organization list from the loaded organizations and the selected one.
 */
public final class AccountListHandler extends Lambda implements Function1 {
    public final AccountDialogFragment fragment;

    public AccountListHandler(AccountDialogFragment accountDialogFragment) {
        super(1);
        this.fragment = accountDialogFragment;
    }

    @Override
    public Object invoke(Object obj) {
        List<OrganizationList.OrganizationData> it = (List) obj;
        AccountDialogFragment accountDialogFragment = this.fragment;
        // requireContext throws if the fragment is not attached, so this call must arrive while it
        // is attached.
        Context requireContext = accountDialogFragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        accountDialogFragment.markerListHolder = new MarkerListHolder(requireContext, it, accountDialogFragment.getViewModel().selectedOrganization.getValue());
        return Unit.INSTANCE;
    }
}
