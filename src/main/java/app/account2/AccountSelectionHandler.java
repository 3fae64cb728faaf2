/*
 * Invoked with one OrganizationData, it writes that object into the selectedItem of the holder
 * that AccountListHandler stored on the fragment.
 */
package app.account2;

import app.gcp.ui.MarkerListHolder;

import app.organization.OrganizationList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Marks the selected organization in the organization list, if the list exists.
 */
public final class AccountSelectionHandler extends Lambda implements Function1 {
    public final AccountDialogFragment fragment;

    public AccountSelectionHandler(AccountDialogFragment accountDialogFragment) {
        super(1);
        this.fragment = accountDialogFragment;
    }

    @Override
    public Object invoke(Object obj) {
        OrganizationList.OrganizationData organization = (OrganizationList.OrganizationData) obj;
        MarkerListHolder markerListHolder = this.fragment.markerListHolder;
        // With no holder yet the call does nothing. The next holder AccountListHandler builds
        // starts from the view model's selectedOrganization value instead.
        if (markerListHolder != null) {
            markerListHolder.holder.selectedItem = organization;
        }
        return Unit.INSTANCE;
    }
}
