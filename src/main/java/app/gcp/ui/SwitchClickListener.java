/*
 * Handles clicks for several dialogs, chosen by the code given at construction. Codes 0 and 2
 * treat the target as an AlertDialog, dim the clicked button and dismiss after 200 ms. Code 1
 * dismisses the target at once. Any other code treats the target as an AccountDialogFragment and
 * uses the clicked position to select an organization.
 */
package app.gcp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import app.account2.AccountDialogFragment;
import app.account2.AccountViewModel;
import app.organization.OrganizationList;

import java.util.List;

public final class SwitchClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int code;

    public SwitchClickListener(Object target, int code) {
        this.code = code;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.code) {
            case 0: {
                ((AlertDialog) this.target).getButton(i).setAlpha(0.4f);
                // DismissRunnable codes 6 and 7 both take its default dismiss path, so codes 0 and
                // 2 behave the same.
                new Handler().postDelayed(new DismissRunnable(dialogInterface, 6), 200L);
                break;
            }
            case 1: {
                ((AlertDialog) this.target).dismiss();
                break;
            }
            case 2: {
                ((AlertDialog) this.target).getButton(i).setAlpha(0.4f);
                new Handler().postDelayed(new DismissRunnable(dialogInterface, 7), 200L);
                break;
            }
            default: {
                // For a list dialog the which argument is the clicked item's position, used below
                // as an index into the organizations.
                AccountDialogFragment fragment = (AccountDialogFragment) this.target;
                AccountViewModel viewModel = fragment.getViewModel();
                List<OrganizationList.OrganizationData> dataset = viewModel.organizations.getValue();
                // The expression is 0 only for a non-null, non-empty list. With the bounds check,
                // a click at position 2 on a two-item list, or any click while the list is null or
                // empty, does nothing.
                if ((dataset != null && !dataset.isEmpty() ? 0 : 1) == 0 && i < dataset.size()) {
                    OrganizationList.OrganizationData data = dataset.get(i);
                    Context context = viewModel.getApplication().getApplicationContext();
                    data.open(context);
                    // The organization is opened with the application context before it is stored
                    // as the selection.
                    viewModel.selectedOrganization.setValue(data);
                    break;
                }
            }
        }
    }
}
