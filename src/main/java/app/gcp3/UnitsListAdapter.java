/*
 * Lists axis units in a RecyclerView with labels from GcpFiles.unitLabel, marking with a check
 * image the one whose name() equals selectedUnit's. A tap on the row or on its background image
 * looks up the unit at the holder's current adapter position and passes it to listener.onLoaded.
 */
package app.gcp3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.geo.AxisUnit;
import app.dialogs.MeasurementUnitDialog;
import app.gcp4.GcpFiles;

import com.gardelio.R;

import java.util.ArrayList;

public class UnitsListAdapter extends RecyclerView.Adapter{
    // Member variables.
    public ArrayList<AxisUnit> units;
    public final LayoutInflater inflater;
    /**
     * Matched by name() rather than by reference; null leaves every check hidden.
     */
    public AxisUnit selectedUnit;
    public MeasurementUnitDialog.UnitSelectionListener listener;
    /**
     * Kept so bind can pass it to GcpFiles.unitLabel.
     */
    public Context context;

    // Provide a reference to the views for each data item.
    public class UnitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView;
        public ImageView backgroundView;
        public ImageView checkView;

        public UnitViewHolder(View itemView) {
            super(itemView);

            this.nameView = itemView.findViewById(R.id.recyclerview_list_unit_name);
            this.backgroundView = itemView.findViewById(R.id.imageview_unit_list_background);
            this.checkView = itemView.findViewById(R.id.imageview_list_unit_recyclerview);

            // The background image gets its own listener with the same effect as the row's
            // onClick, so a tap on either reports the unit.
            backgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();

                    listener.onLoaded(units.get(position));
                }
            });

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so after items move the unit reported is the one
            // this holder is bound to now; listener must be non-null.
            int position = getAdapterPosition();

            listener.onLoaded(units.get(position));
        }
    }

    public UnitsListAdapter(Context context, ArrayList<AxisUnit> units, AxisUnit selectedUnit, MeasurementUnitDialog.UnitSelectionListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.units = units;
        this.selectedUnit = selectedUnit;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if(units != null){
            return units.size();
        }
        else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UnitViewHolder specificHolder = (UnitViewHolder) holder;

        specificHolder.nameView.setText(GcpFiles.unitLabel(units.get(position), this.context));

        if(this.selectedUnit != null) {
            // Comparing names lets a different AxisUnit instance with the same name still get the
            // check; the else branches hide it again on recycled holders.
            if(units.get(position).name().equals(this.selectedUnit.name())) {
                specificHolder.checkView.setVisibility(View.VISIBLE);
            }
            else {
                specificHolder.checkView.setVisibility(View.INVISIBLE);
            }
        } else {
            specificHolder.checkView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false since RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.units_list_recyclerview_layout, parent, false);
        RecyclerView.ViewHolder viewHolder = new UnitViewHolder(view);

        return viewHolder;
    }
}
