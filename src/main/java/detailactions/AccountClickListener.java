package detailactions;

import android.view.View;

import com.gardelio.activities.DetailedProjectsActivity;

// Written for DetailedProjectsActivity, its only caller; the class it stood for is not in the tree.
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
