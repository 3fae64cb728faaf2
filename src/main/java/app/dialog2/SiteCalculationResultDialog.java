/*
 * Fixed-size dialog listing a site calculation's results for one GCP collection folder. The
 * constructor loads the collection's PositionStats and parses WKT2, RMSE and residuals from its
 * comment. It then builds one CalculatedPoint per linked GCP whose record JSON has
 * isUsedForJalneRa true. onCreate inflates the layout, attaches the adapter and colours the
 * max-error label red above tolerance. All file reads happen in the constructor on the caller's
 * thread.
 */
package app.dialog2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;

import app.ixtanix.FixedSizeDialog;
import app.site.PositionStats;
import app.gcp2.GcpCollectionMetadata;
import app.gcp3.SiteCalculationAdapter;
import app.gcp4.CalculatedPoint;
import app.gcp4.GcpFiles;
import app.core.ThreadJsonAdapter;
import app.storage.FileStorage;
import app.format.Formats;
import app.geo.AxisUnit;
import app.geo.LocationCrs;
import app.prefs.AppPreferences;
import app.callbacks.GcpLinkBackClickListener;
import logging.Logger2;
import gcp.GcpPoint;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class SiteCalculationResultDialog extends FixedSizeDialog {
    /**
     * Set to 0 by the static block at the end of the class.
     */
    public static final int INITIAL_INDEX;
    public final String collectionFolderName;
    public RecyclerView resultsRecyclerView;
    public final SiteCalculationAdapter adapter;
    public final PositionStats metadata;
    public final String unitName;

    public SiteCalculationResultDialog(final Context context, final String collectionFolderName) {
        super(context, false);

        this.collectionFolderName = collectionFolderName;

        // The comment text of these stats is what the three parse calls below read.
        final PositionStats jalneRa = new GcpCollectionMetadata(context, null, collectionFolderName, ThreadJsonAdapter.alwaysRetry).getJalneRa();
        this.metadata = jalneRa;

        final String wkt2 = GcpFiles.parseWkt2(metadata.comment);
        final Double rmse = GcpFiles.parseRmse(metadata.comment);
        final ArrayList residuals = GcpFiles.parseResiduals(metadata.comment);

        final ArrayList<CalculatedPoint> calculatedPoints = new ArrayList<>();
        // Advances only for points used in the calculation, so the n-th used point takes the n-th
        // residual; with A used, B unused and C used, A gets residual 0 and C residual 1.
        int residualIndex = 0;

        for (final GcpPoint p : GcpFiles.getLinkedPoints(context, collectionFolderName)) {

            String linkedGcpName = p.name;
            // Creates the records directory when absent, before the point's record file is looked
            // up.
            if(GcpFiles.getRecordsDir(context,collectionFolderName).exists() == false){
                GcpFiles.getRecordsDir(context,collectionFolderName).mkdir();
            }

            File jsonFile = GcpFiles.getRecordJsonFile(context,collectionFolderName, linkedGcpName);
            FileStorage fs = new FileStorage();
            boolean isUsedForSiteLocalisation
                            = false;
            // Malformed JSON or a missing isUsedForJalneRa key is logged and leaves the point out
            // of the list.
            try {
                String content;
                content = fs.readFile(jsonFile);
                JSONObject root = new JSONObject(content);
                isUsedForSiteLocalisation = root.getBoolean("isUsedForJalneRa");
            } catch (JSONException e) {
                Object[] args = new Object[0];
                Logger2.INSTANCE.log("GCPMetadata: unable to getUsedForSiteLocalisation", args);
            }

            if (isUsedForSiteLocalisation) {
                // findLinkedPoint gives the counterpart GCP for p. Both go into the
                // CalculatedPoint with the WKT2, this point's residuals and the shared RMSE.
                final GcpPoint gp = GcpFiles.findLinkedPoint(context, collectionFolderName, p);
                final Double[] gcpResiduals = GcpFiles.getResidual(residuals, residualIndex);
                calculatedPoints.add(new CalculatedPoint(p, gp, wkt2, gcpResiduals, rmse, true));
                residualIndex++;
            }
        }

        double pointOutliersTolerance = GcpFiles.getPointOutliersToleranceInLocalUnit(context, this.collectionFolderName);
        // A changed selection redraws the list (RecyclerView.Adapter.notifyDataSetChanged).
        SiteCalculationAdapter.ResultsListener pointClickListener = results -> SiteCalculationResultDialog.this.adapter.notifyDataSetChanged();
        // The listener above reads adapter only when a result event fires, which is after this
        // assignment.
        adapter = new SiteCalculationAdapter(context, collectionFolderName, calculatedPoints, pointOutliersTolerance, false, pointClickListener);

        // A null unit, or any unit other than the two foot variants, is labelled m.
        final AxisUnit range = this.metadata.unit;
        if (range == null) {
            unitName = "m";
        } else {
            switch (range) {
                case FOOT_INTERNATIONAL:
                    unitName = "ft";
                    break;
                case FOOT_SURVEY_US:
                    unitName = "ftUS";
                    break;
                default:
                    unitName = "m";
                    break;
            }
        }
        // Dialog width and height come from fraction resources instead of fixed sizes.
        setFractionsFromResources(R.fraction.site_calculation_result_width, R.fraction.site_calculation_result_height);
    }

    @Override
	public void onCreate(Bundle bundle) {

		super.onCreate(bundle);

		inflateContent(R.layout.alertdialog_site_calculation_result);
		View rv = findViewById(R.id.recyclerview_calculation_results);
		resultsRecyclerView = (RecyclerView) rv;

		resultsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		resultsRecyclerView.setAdapter(adapter);

		this.adapter.notifyDataSetChanged();

        String rmseLabelValue;
        int color = getContext().getColor(R.color.colorGreen);
        GcpCollectionMetadata metadata = new GcpCollectionMetadata(getContext(), collectionFolderName);
        // The collection's own tolerance is preferred; otherwise the app default for its local
        // axis unit is used. If both are null, the label stays green.
        Number smallerRMSE = metadata.getRmsErrorTolerance();
        if (smallerRMSE == null) {
            smallerRMSE = AppPreferences.getDefaultRmsErrorTolerance(this.getContext(), metadata.getLocalAxisUnit());
        }

        Float smallerRMSE2 = null;
        if (smallerRMSE != null) {
            // The tolerance is taken as metres and converted to the stats' unit; for example, 0.05
            // m with FOOT_INTERNATIONAL becomes about 0.164 ft.
            smallerRMSE2 = LocationCrs.convertFloat(smallerRMSE.floatValue(), AxisUnit.METER, this.metadata.unit);
        }

        final Double rmse = this.metadata.maxValue;
        // Turns red only when both values exist and maxValue is strictly greater, so equal counts
        // as within tolerance. The local named rmse holds maxValue.
        if (rmse != null && smallerRMSE2 != null && rmse > smallerRMSE2.floatValue()) {
            color = this.getContext().getColor(R.color.redError);
        }

        final TextView maxErrorLabel = this.findViewById(R.id.calculation_results_rmse_value);
        final TextView unitLabel = this.findViewById(R.id.calculation_results_rmse_unit);
        final TextView textView = this.findViewById(R.id.calculation_results_rmse_label);
        maxErrorLabel.setTextColor(color);
        unitLabel.setTextColor(color);
        textView.setTextColor(color);

        Double maxValue = this.metadata.maxValue;
        // A null maxValue sets null text, leaving the value label empty.
        if (maxValue != null) {
            rmseLabelValue = Formats.formatCompactNumber(maxValue.doubleValue());
        } else {
            rmseLabelValue = null;
        }
        maxErrorLabel.setText(rmseLabelValue);
        // The unit label is the unit_short string formatted with the unit chosen in the
        // constructor.
        unitLabel.setText(this.getContext().getResources().getString(R.string.unit_short, unitName));
        final TextView backButton = this.findViewById(R.id.textview_residuals_result_back);
        // The back label is handled by GcpLinkBackClickListener with code 1.
        backButton.setOnClickListener(new GcpLinkBackClickListener(this, 1));
    }

    static {
        INITIAL_INDEX = 0;
    }

}
