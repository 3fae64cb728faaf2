/*
 * Handles a tool chosen in the main tools sheet, always clearing the activity's dialog fragment
 * first. Point management opens the GCP collections screen. GCP detection builds a
 * GcpSelectionDialog in AUTO_GCP mode, sized from fraction resources, shows it and lists the
 * activity's pending items. Any other tool does nothing here.
 */
package app.callbacks;

import android.content.Intent;

import com.gardelio.R;
import com.gardelio.activities.GCPCollectionsActivity;
import com.gardelio.activities.MainActivity;

import java.util.Objects;

import app.dialogs.ToolsBottomSheet;
import app.gcp.ui.GcpSelectionDialog;
import app.gcp2.GcpCollectionMetadata;
import app.ixtanix.FixedSizeDialog;
import kotlin.jvm.functions.Function1;
import checks.Preconditions2;

/**
 * Callback handler for main menu tool actions.
 */
public final class MainMenuActionHandler implements Function1 {
    public final MainActivity activity;

    public MainMenuActionHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object o) {
        MainActivity a = this.activity;
        ToolsBottomSheet.Tool tool = (ToolsBottomSheet.Tool) o;
        // Cleared for every tool, including those this handler does not act on.
        a.dialogFragment = null;
        // A switch on an enum throws NullPointerException for a null tool.
        switch (tool) {
            case POINT_MANAGEMENT:
                a.startActivity(new Intent(a, GCPCollectionsActivity.class));
                break;
            case GCP_DETECTION: {
                // The new dialog replaces any earlier one in gcpDialog; ProjectNameListener and
                // MiniMapModeHandler receive its callbacks.
                a.gcpDialog = new GcpSelectionDialog(a, null,
                        new ProjectNameListener(a),
                        new MiniMapModeHandler(a));
                GcpSelectionDialog gcpSelectionDialog = a.gcpDialog;
                String str = a.detectionCollectionName;
                // Without a detectionCollectionName, no collection metadata is preloaded into the dialog.
                gcpSelectionDialog.gcpMetadata = str == null ? null : new GcpCollectionMetadata(gcpSelectionDialog.getContext(), str);
                GcpSelectionDialog gcpSelectionDialog2 = a.gcpDialog;
                GcpSelectionDialog.GcpSelectionMode selectionMode = GcpSelectionDialog.GcpSelectionMode.AUTO_GCP;
                Objects.requireNonNull(gcpSelectionDialog2);
                Preconditions2.checkParameterIsNotNull(selectionMode, "<set-?>");
                gcpSelectionDialog2.selectionMode = selectionMode;
                FixedSizeDialog fixedSizeDialog = a.gcpDialog;
                int orientation = a.getResources().getConfiguration().orientation;
                // Width and height come from fraction resources instead of fixed sizes.
                fixedSizeDialog.setFractionsFromResources(R.fraction.gcp_marking_collection_list_width,
                        R.fraction.gcp_marking_collection_list_height);
                // show() comes before showCollections, so the pending items are filled into a
                // dialog that is already visible.
                a.gcpDialog.show();
                a.gcpDialog.showCollections(a.pendingItems);
                break;
            }
            default:
                break;
        }
        return null;
    }
}
