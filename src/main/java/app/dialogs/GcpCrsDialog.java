package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;
import com.gardelio.views.OutputCrsView;

import app.crs2.CrsPair;

/**
 * Lets the user pick the output CRS pair of a new GCP collection. The pair reported by the CRS
 * view is kept in crsPair; confirm hands it on (OutputCrsConfirmListener, attached by the opener),
 * cancel closes the dialog (ClickDispatcher kind 0).
 */
public class GcpCrsDialog extends Dialog {

    /** Owner of the dialog, told of the confirmed pair by OutputCrsConfirmListener. */
    public interface OutputCallback {
    }

    /** The views of R.layout.activity_gcp_output_cs. */
    public static final class Binding {
        public final ConstraintLayout root;
        public final OutputCrsView crsView;
        public final TextView confirmButton;
        public final TextView cancelButton;

        public Binding(ConstraintLayout root, OutputCrsView crsView, TextView confirmButton, TextView cancelButton) {
            this.root = root;
            this.crsView = crsView;
            this.confirmButton = confirmButton;
            this.cancelButton = cancelButton;
        }
    }

    public final Activity activity;
    public final String collectionName;
    public OutputCallback outputCallback;
    /** Last usable pair reported by the CRS view; null while the selection is not usable. */
    public CrsPair crsPair;
    public Binding binding;

    public GcpCrsDialog(Activity activity, String collectionName, OutputCallback outputCallback) {
        super(activity);
        this.activity = activity;
        this.collectionName = collectionName;
        this.outputCallback = outputCallback;
    }

    public final Binding getBinding() {
        return binding;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_gcp_output_cs);
        binding = new Binding(
                (ConstraintLayout) findViewById(R.id.constraintlayout_gcp_output_cs),
                (OutputCrsView) findViewById(R.id.outputcrsview_gcp_output_cs),
                (TextView) findViewById(R.id.textview_gcp_output_cs_done_button),
                (TextView) findViewById(R.id.textview_gcp_output_cs_cancel_button));
        binding.crsView.activity = activity;
        binding.crsView.collectionName = collectionName;
        binding.crsView.mode = OutputCrsView.Mode.CREATING_GCP_COLLECTION;
        binding.cancelButton.setOnClickListener(new ClickDispatcher(this, 0));
        // Confirm (OutputCrsConfirmListener) is attached by the opener of the dialog, the output CRS
        // tabs of the GCP collection creation, which the listener hands the pair to.
        // Confirm is enabled only while the selection is usable (ListenerDispatcher.onChanged).
        binding.crsView.changeListener = new app.actions.ListenerDispatcher(this, 10);
        binding.crsView.notifyChangeListener();
    }
}
