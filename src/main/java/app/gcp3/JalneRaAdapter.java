/*
 * RecyclerView adapter that shows one row per PositionStats entry. onCreateViewHolder inflates a
 * row, and its ViewHolder finds the four views and attaches a click listener. onBindViewHolder
 * fills the name, the count and a residual text built from two values and a unit abbreviation.
 * selectedIndex decides which single row shows its border; it starts null, so no row shows one
 * until it is set.
 */
package app.gcp3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;

import java.text.DecimalFormat;
import java.util.List;

import app.format.Formats;
import app.geo.AxisUnit;
import app.site.PositionStats;
import app.dialogs.OutputDialog;
import checks.Preconditions2;
import kotlin.NoWhenBranchMatchedException;
/**
 * Binds a list of site localizations to a view.
 */
public final class JalneRaAdapter extends RecyclerView.Adapter {
    

    public final Context context;
    public List<PositionStats> localizations;
    public Integer selectedIndex = null;
    public OutputDialog.Listener listener;
    
    public JalneRaAdapter(Context paramContext, List localizations, Integer selected, int flags){
        super();
        Preconditions2.checkNotNull(localizations, "siteLocalizations");
        this.context=paramContext;
        // Stores the caller's list itself rather than a copy, so changes to that list need a
        // notify call before the rows update.
        this.localizations = (List<PositionStats>)localizations;
    }

    @Override
    public final int getItemCount() {
        // An empty list gives zero rows, so onBindViewHolder is never called.
        return this.localizations.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder)holder;
        
        Preconditions2.checkNotNull(viewHolder, "holder");
        PositionStats jalneRa = this.localizations.get(position);

        // Both branches assign selected because holders are recycled, so a holder that showed the
        // selected row is cleared when rebound. For example, with selectedIndex 2, only position 2
        // gets selected set to true.
        if (this.selectedIndex != null && position == this.selectedIndex) {
            viewHolder.selected = true;
        } else {
            viewHolder.selected = false;
        }

        
        // Stored on every bind for the same reason, so the holder always reports the row it
        // currently shows.
        viewHolder.position = position;
        viewHolder.nameView.setText((CharSequence)jalneRa.source);
        // String.valueOf turns the count into text, because an int passed to setText is read as a
        // string resource ID.
        viewHolder.pointCountView.setText((CharSequence)String.valueOf(jalneRa.count));
        
        AxisUnit unit = jalneRa.unit;
        
        // A missing unit is treated as UNKNOWN and shown as a dash.
        if (unit == null) {
            unit = AxisUnit.UNKNOWN;
        }

        Preconditions2.checkNotNull(unit, "axisUnit");
        
        String unitsAbbr;
        // Adding an AxisUnit constant without a case here makes binding throw
        // NoWhenBranchMatchedException.
        switch(unit){
            case UNKNOWN:{
                unitsAbbr="-";
                break;
            }
            case METER:{
                unitsAbbr="m";
                break;
            }
            case FOOT_INTERNATIONAL:{
                unitsAbbr="ft";
                break;
            }
            case FOOT_SURVEY_US:{
                unitsAbbr="ftUS";
                break;
            }
            case DEGREE:{
                unitsAbbr="°";
                break;
            }
            default:{
                throw new NoWhenBranchMatchedException();
            }
        }
        
        DecimalFormat formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(3);
        formatter.setMinimumFractionDigits(3);
        Number max3DError = jalneRa.maxValue;
        // A null maxValue gives a null string without calling the formatter, and largestAbsValue
        // below is handled the same way.
        String s = (max3DError != null) ? Formats.formatCompactNumber(max3DError.doubleValue()) : null;
        Number max2DError = jalneRa.largestAbsValue();
        
        String s2 = (max2DError != null) ? Formats.formatCompactNumber(max2DError.doubleValue()) : null;
        
        // The format arguments go value, unit, value, unit, so with METER both units read m.
        String rmsString = this.context.getString(R.string.project_upload_sl_rms_residuals, new Object[] {s, unitsAbbr, s2, unitsAbbr});
        viewHolder.rmsView.setText((CharSequence)rmsString);
        // INVISIBLE keeps the border's space, so selected and unselected rows take the same size.
        byte visibility = View.INVISIBLE;
        if (viewHolder.selected) {
            visibility = View.VISIBLE;
        }

        // Runs on every bind, so a recycled holder never keeps the previous row's border state.
        viewHolder.borderView.setVisibility(visibility);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Preconditions2.checkNotNull(parent, "parent");
        
        // Inflating with attachToRoot false gives the row the parent's layout params and leaves
        // attaching it to the RecyclerView.
        View view = LayoutInflater.from(context)
            .inflate(R.layout.upload_site_localization_list_recyclerview_layout, parent, false);
        
        Preconditions2.checkNotNullExpressionValue(view, "view");
        return new ViewHolder(view);
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter, which it passes to the
     * click listener.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView pointCountView;
        public final TextView rmsView;
        public final ImageView borderView;
        public boolean selected;
        public int position;

        public ViewHolder(View view) {
            super(view);

            View textViewNameRaw = view.findViewById(R.id.textview_upload_sl_recycler_name);
            Preconditions2.checkNotNullExpressionValue(textViewNameRaw, "view.findViewById(R.id.t…_upload_sl_recycler_name)");
            
            this.nameView = (TextView)textViewNameRaw;
            View textViewNbPointRaw = view.findViewById(R.id.textview_upload_sl_recycler_nb_point);
            Preconditions2.checkNotNullExpressionValue(textViewNbPointRaw, "view.findViewById(R.id.t…oad_sl_recycler_nb_point)");
                        
            this.pointCountView = (TextView)textViewNbPointRaw;
            View textViewRmsResidualsRaw = view.findViewById(R.id.textview_upload_sl_recycler_rms_residuals);
            Preconditions2.checkNotNullExpressionValue(textViewRmsResidualsRaw, "view.findViewById(R.id.t…l_recycler_rms_residuals)");
            
            this.rmsView = (TextView)textViewRmsResidualsRaw;
            View constraintLayoutBorderRaw = view.findViewById(R.id.constraintlayout_upload_sl_recycler_border);
             Preconditions2.checkNotNullExpressionValue(constraintLayoutBorderRaw, "view.findViewById(R.id.c…pload_sl_recycler_border)");
            // The view under this ID is cast to ImageView, so construction throws
            // ClassCastException if it is another type.
            this.borderView = (ImageView)constraintLayoutBorderRaw;
            
            // The listener is created once per holder, not on each bind, and receives the row
            // view, this holder and the adapter.
            view.setOnClickListener(new AlphaClickListener(view, this, JalneRaAdapter.this));
        }
    }
}
