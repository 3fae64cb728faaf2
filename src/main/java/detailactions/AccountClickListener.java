/*
 * Holds only the activity and forwards every click to it, so the menu's behaviour lives in
 * showAccountDialog.
 */
package detailactions;

import android.view.View;

import com.gardelio.activities.DetailedProjectsActivity;

/** The account button opens the account menu. */
public final class AccountClickListener implements View.OnClickListener {
    public final DetailedProjectsActivity activity;

    public AccountClickListener(DetailedProjectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showAccountDialog();
    }
}
