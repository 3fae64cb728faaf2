package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.gardelio.R;

import app.binding.ResidualSettingsBinding;
import app.core.ThreadJsonAdapter;
import app.gcp2.GcpCollectionMetadata;
import app.geo.AxisUnit;
import app.prefs.AppPreferences;

/**
 * Edits the residual tolerances of the site localization: the point outliers limit and the RMS
 * error limit, kept in AppPreferences for the local axis unit of the collection named by the
 * "gcpCollectionFolderName" argument (metric for METER, imperial otherwise). Done saves both
 * values when they are positive numbers and then runs listener; back closes without saving.
 */
public class ResidualsSettingsDialog extends DialogFragment {

    /** Run after the tolerances are saved, so the opener can reload them. */
    public Runnable listener;
    public ResidualSettingsBinding binding;
    public RenteLixViewModel viewModel;
    public AxisUnit localAxisUnit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_tolerance_settings, container, false);
        binding = new ResidualSettingsBinding(null, root);
        viewModel = new ViewModelProvider(this).get(RenteLixViewModel.class);
        binding.setLifecycleOwner(this);
        binding.setViewModel(viewModel);

        Context context = requireContext();
        Bundle arguments = getArguments();
        String collectionName = arguments != null ? arguments.getString("gcpCollectionFolderName") : null;
        localAxisUnit = new GcpCollectionMetadata(context, null, collectionName, ThreadJsonAdapter.alwaysRetry).getLocalAxisUnit();
        // The fields and the view model start from the stored tolerances (the text watchers that
        // copy edits into the view model come with the first bind, after these texts are set).
        Float pointOutliers = AppPreferences.getDefaultPointOutliersTolerance(context, localAxisUnit);
        Float rmsError = AppPreferences.getDefaultRmsErrorTolerance(context, localAxisUnit);
        viewModel.pointOutliersLive.setValue(pointOutliers);
        viewModel.rmsErrorLive.setValue(rmsError);
        if (pointOutliers != null) {
            binding.firstEdit.setText(String.valueOf(pointOutliers));
        }
        if (rmsError != null) {
            binding.secondEdit.setText(String.valueOf(rmsError));
        }

        root.findViewById(R.id.textview_residuals_settings_done).setOnClickListener(v -> save(root));
        root.findViewById(R.id.textview_residuals_settings_back).setOnClickListener(v -> dismiss());
        return root;
    }

    /** Saves both tolerances if both are positive; otherwise marks the field that is not. */
    public void save(View root) {
        Float pointOutliers = viewModel.pointOutliersLive.getValue();
        Float rmsError = viewModel.rmsErrorLive.getValue();
        boolean pointOutliersValid = pointOutliers != null && pointOutliers > 0f;
        boolean rmsErrorValid = rmsError != null && rmsError > 0f;
        TextView pointOutliersError = root.findViewById(R.id.tv_point_outliers_errmsg);
        TextView rmsErrorError = root.findViewById(R.id.tv_rms_error_errmsg);
        pointOutliersError.setVisibility(pointOutliersValid ? View.GONE : View.VISIBLE);
        rmsErrorError.setVisibility(rmsErrorValid ? View.GONE : View.VISIBLE);
        if (!pointOutliersValid || !rmsErrorValid) {
            return;
        }
        Context context = requireContext();
        AppPreferences prefs = AppPreferences.INSTANCE;
        // Same unit choice as AppPreferences.getDefault...Tolerance: any unit other than METER
        // uses the imperial keys.
        if (localAxisUnit == AxisUnit.METER) {
            prefs.setFloatPref(AppPreferences.siteLocalisationPointOutliersToleranceMetric, pointOutliers, context);
            prefs.setFloatPref(AppPreferences.siteLocalisationRMSErrorToleranceMetric, rmsError, context);
        } else {
            prefs.setFloatPref(AppPreferences.siteLocalisationPointOutliersToleranceImperial, pointOutliers, context);
            prefs.setFloatPref(AppPreferences.siteLocalisationRMSErrorToleranceImperial, rmsError, context);
        }
        if (listener != null) {
            listener.run();
        }
        dismiss();
    }
}
