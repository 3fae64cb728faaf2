package app.account2;

import android.widget.TextView;

import app.organization.OrganizationList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Shows the selected organization's name, initials and role on the user bar.
 */
public final class AccountUserHandler extends Lambda implements Function1 {
    public final AccountDialogFragment fragment;

    public AccountUserHandler(AccountDialogFragment accountDialogFragment) {
        super(1);
        this.fragment = accountDialogFragment;
    }

    @Override
    public Object invoke(Object obj) {
        OrganizationList.OrganizationData organization = (OrganizationList.OrganizationData) obj;
        this.fragment.getBinding().organizationItem.nameView.setText(organization.companyName);
        TextView textView = this.fragment.getBinding().organizationItem.initialsView;
        String companyName = organization.companyName;
        // Initials are the first two characters of the company name, so "Delta" gives "De". A name
        // shorter than two characters is shown whole.
        String substring = companyName.substring(0, Math.min(2, companyName.length()));
        Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
        textView.setText(substring);
        // The role label comes from the role's string resource id.
        this.fragment.getBinding().organizationItem.roleView.setText(this.fragment.getString(organization.role.getResourceId()));
        return Unit.INSTANCE;
    }
}
