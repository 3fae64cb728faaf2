/*
 * Lists each calculated pair of global and local points with its three residuals in the
 * collection's local axis unit, and marks rows red when a residual is beyond a threshold. In
 * editable mode each row has a switch that writes the point's selected flag and reports the whole
 * list to a ResultsListener. In read-only mode the switch is hidden and separators go between
 * rows. The unit label is fixed once at construction from the collection metadata.
 */
package app.gcp3;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.background.ViewActionTask;
import app.dialog4.SwitchTintColors;
import app.format.Formats;
import app.gcp2.GcpCollectionMetadata;
import app.core.ThreadJsonAdapter;
import app.gcp4.CalculatedPoint;
import com.gardelio.R;
import com.gardelio.views.tags.GcpTagView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SiteCalculationAdapter extends RecyclerView.Adapter
{
    /**
     * The switch listener finds its point through getAdapterPosition when the change happens, so
     * it follows the holder across recycling.
     */
    public class SiteCalculationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView nameText;
        public Switch considerSwitch;
        public TextView xValueText, yValueText, zValueText, xLabel, yLabel, zLabel;
        public GcpTagView notConsideredTag;
        public TextView separatorText;

        public SiteCalculationViewHolder(@NonNull View itemView)
        {
            super(itemView);

            nameText = itemView.findViewById(R.id.textview_gcp_site_calculation_recycler_name);
            considerSwitch = itemView.findViewById(R.id.switch_gcp_site_calculation_recycler);

            xValueText = itemView.findViewById(R.id.textview_gcp_site_calculation_label1_value);
            xLabel = itemView.findViewById(R.id.textview_gcp_site_calculation_label1);
            yValueText = itemView.findViewById(R.id.textview_gcp_site_calculation_label2_value);
            yLabel = itemView.findViewById(R.id.textview_gcp_site_calculation_label2);
            zValueText = itemView.findViewById(R.id.textview_gcp_site_calculation_label3_value);
            zLabel = itemView.findViewById(R.id.textview_gcp_site_calculation_label3);

            notConsideredTag = itemView.findViewById(R.id.tagview_gcp_site_calculation_not_considered_tag);

            separatorText = itemView.findViewById(R.id.textview_residuals_calculation_results_separator_separator_1);

            // Thumb and track tints are built from the adapter's context once per holder, not on
            // each bind.
            SwitchTintColors tintColors = new SwitchTintColors(context);
            considerSwitch.getThumbDrawable().setTintList(tintColors.thumbTint);
            considerSwitch.getTrackDrawable().setTintList(tintColors.trackTint);

            considerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                {
                    // The switch is disabled, and a ViewActionTask is posted 100 ms later on this
                    // thread's looper. A change is reported only when the model flag really
                    // differs, so the setChecked call during binding, which sets the model's own
                    // value, does not report one.
                    considerSwitch.setEnabled(false);
                    if (outer().results.get(getAdapterPosition()).selected != isChecked)
                    {
                        outer().results.get(getAdapterPosition()).selected = isChecked;
                        listener.onResultsChanged(results);
                    }

                    new Handler().postDelayed(new ViewActionTask(SiteCalculationViewHolder.this, 4), 100);
                }
            });

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
        }

        final SiteCalculationAdapter outer()
        {
            return SiteCalculationAdapter.this;
        }
    }

    public LayoutInflater inflater;
    public Context context;
    public String unitLabel;
    public ArrayList<CalculatedPoint> results;

    public boolean editable;
    public double threshold;
    public DecimalFormat formatter;

    public ResultsListener listener;

    public SiteCalculationAdapter(Context context, String gcpCollectionName, ArrayList<CalculatedPoint> results, double threshold, boolean editable, ResultsListener listener)
    {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.results = results;
        this.threshold = threshold;
        this.listener = listener;
        this.editable = editable;

        // Always exactly three decimals in the default locale's format; for example 0.01234 shows
        // as 0.012 and 2 as 2.000.
        formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(3);
        formatter.setMinimumFractionDigits(3);

        final GcpCollectionMetadata helper = new GcpCollectionMetadata(context, null, gcpCollectionName, ThreadJsonAdapter.alwaysRetry);
        // Every unit other than the two foot variants falls to the default and is labelled in
        // metres.
        switch (helper.getLocalAxisUnit())
        {
            default:
                unitLabel = "m";
                break;
            case FOOT_SURVEY_US:
                unitLabel = "ftUS";
                break;
            case FOOT_INTERNATIONAL:
                unitLabel = "ft";
                break;
        }
    }

    @Override
    public int getItemCount()
    {
        return results.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.gcp_site_calculation_recyclerview_layout, parent, false);
        return new SiteCalculationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        SiteCalculationViewHolder viewHolder = (SiteCalculationViewHolder) holder;

        CalculatedPoint point = results.get(position);

        // Both records must be set. The title joins them as "global / local", for example "A1 /
        // L1".
        final String globalName = point.globalPointRecord.name;
        final String localName = point.localPointRecord.name;

        viewHolder.considerSwitch.setChecked(point.selected);

        viewHolder.nameText.setText(String.format("%s / %s", globalName, localName));

        viewHolder.xLabel.setText(context.getString(R.string.site_localization_calculation_label_x, unitLabel));
        viewHolder.yLabel.setText(context.getString(R.string.site_localization_calculation_label_y, unitLabel));
        viewHolder.zLabel.setText(context.getString(R.string.site_localization_calculation_label_z, unitLabel));

        // Colors reset to primary on every bind, so a recycled row does not keep red from an
        // earlier point.
        viewHolder.xValueText.setTextColor(context.getColor(R.color.colorPrimary));
        viewHolder.yValueText.setTextColor(context.getColor(R.color.colorPrimary));
        viewHolder.zValueText.setTextColor(context.getColor(R.color.colorPrimary));

        // When wkt2 is missing the residuals array is never read: the three values show dashes and
        // the not-considered tag appears.
        if (point.wkt2 == null) //no residuals
        {
            viewHolder.notConsideredTag.setVisibility(View.VISIBLE);

            viewHolder.xValueText.setText("-");
            viewHolder.yValueText.setText("-");
            viewHolder.zValueText.setText("-");
        }
        else
        {
            viewHolder.notConsideredTag.setVisibility(View.GONE);

            viewHolder.xValueText.setText(Formats.normalizeNegativeZero(formatter.format(point.residuals[0])));
            viewHolder.yValueText.setText(Formats.normalizeNegativeZero(formatter.format(point.residuals[1])));
            viewHolder.zValueText.setText(Formats.normalizeNegativeZero(formatter.format(point.residuals[2])));

            // One axis beyond the threshold turns all three values red, and the test is strict, so
            // a value equal to the threshold stays normal. With threshold 0.05 and residuals 0.02,
            // -0.06 and 0.01, all three turn red because 0.06 > 0.05.
            if (Math.abs(point.residuals[0]) > threshold || Math.abs(point.residuals[1]) > threshold || Math.abs(point.residuals[2]) > threshold) //red error (text color)
            {
                viewHolder.xValueText.setTextColor(context.getColor(R.color.redError));
                viewHolder.yValueText.setTextColor(context.getColor(R.color.redError));
                viewHolder.zValueText.setTextColor(context.getColor(R.color.redError));
            }
        }

        // Read-only mode hides the switch and also the tag chosen above. It shows a separator
        // under every row except the last, while editable mode always hides it.
        if (editable)
        {
            viewHolder.separatorText.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.considerSwitch.setVisibility(View.GONE);
            viewHolder.notConsideredTag.setVisibility(View.GONE);
            if (position == getItemCount() - 1)
                viewHolder.separatorText.setVisibility(View.GONE);
            else
                viewHolder.separatorText.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Receives the adapter's own results list right after one point's selected flag has changed.
     */
    public interface ResultsListener
    {
        void onResultsChanged(ArrayList<CalculatedPoint> results);
    }
}
