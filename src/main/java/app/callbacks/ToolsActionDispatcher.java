/*
 * Runs one of four back-press actions picked by the integer kind, casting the untyped target. Kind
 * 0 starts a GCP calculation, 1 toggles the 3D view's minimap options, and 2 opens the action
 * sheet for a GCP collection row. Any other kind shows third-party licenses from the account
 * dialog.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.gardelio.R;
import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.ThirdPartyLicensesActivity;

import app.account2.AccountDialogFragment;
import app.actions.ListenerDispatcher;
import app.capture.Captured3DData;
import app.dialogs.GcpActionSheet;
import app.gcp3.GcpManagementAdapter;
import androidx.fragment.app.FragmentActivity;
import app.project3d.BrasaRo3dFragment;
import ui.BackPressListener;

public final class ToolsActionDispatcher implements BackPressListener {

    public final Object target;

    public final int kind;

    public ToolsActionDispatcher(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPress() {
        switch (this.kind) {
            case 0: ((GCPActivity)this.target).startCalculation(); break;
            case 1: {
                BrasaRo3dFragment fragment = (BrasaRo3dFragment)this.target;

                View constraintLayoutMiniMapOptionClick = fragment.getBinding().optionsButtonLayout;
                constraintLayoutMiniMapOptionClick.setEnabled(true);
                constraintLayoutMiniMapOptionClick.setAlpha(1F);
                // Each press flips the expanded state, and the two option buttons follow it
                // together.
                fragment.optionsExpanded = !fragment.optionsExpanded;
                int visibility = fragment.optionsExpanded ? View.VISIBLE : View.INVISIBLE;
                fragment.getBinding().firstOptionButton.setVisibility(visibility);
                fragment.getBinding().secondOptionButton.setVisibility(visibility);
                Captured3DData content = fragment.getViewModel().loadedContent.getValue();
                boolean isGCPEnabled = (content != null ? content.accuracyData : null) != null;
                // The accuracy button needs both conditions. If the options are expanded but the
                // loaded content lacks accuracyData, or no content is loaded, the button stays
                // hidden.
                int visibilityMiniMap = (fragment.optionsExpanded && isGCPEnabled) ? View.VISIBLE : View.INVISIBLE ;
                fragment.getBinding().accuracyOptionButton.setVisibility(visibilityMiniMap);
                // The options button shows the exit icon while expanded and the normal options
                // icon otherwise.
                fragment.getBinding().optionsButton.setBackgroundResource(fragment.optionsExpanded ?  R.drawable.ic_exit_minimap_svg: R.drawable.options_button);
            } break;
            case 2: {
                GcpManagementAdapter.GcpManagementViewHolder view = (GcpManagementAdapter.GcpManagementViewHolder)this.target;
                // The adapter's context must be a FragmentActivity, or the cast throws.
                new GcpActionSheet(view.adapter.context, GcpActionSheet.SheetMode.COLLECTION, view.gcpKey, null, new ListenerDispatcher(view, 8))
                        .show(((FragmentActivity)view.adapter.context).getSupportFragmentManager(), "ModalBottomSheet") ;}
                break;
            default: {
                AccountDialogFragment fragment = (AccountDialogFragment)this.target;

                // The licenses activity is started from the fragment with an explicit intent built
                // from the fragment's context.
                Intent intent = new Intent(fragment.getContext(), ThirdPartyLicensesActivity.class);
                fragment.startActivity(intent);
            }   break;
        }
    }

}
