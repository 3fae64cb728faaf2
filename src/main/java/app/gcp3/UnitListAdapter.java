/*
 * Lists axes orientations, each labelled through GcpFiles.getOrderLabel, marks the one matching
 * selectedUnit with a check icon, and reports taps. The background image and the whole row each
 * deliver the tapped orientation to the listener cast to CrsPickerListener, reading the adapter
 * position at click time.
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

import java.util.ArrayList;

import app.actions.CrsPickerListener;
import app.dialogs.AxesOrientationDialog;
import app.gcp4.GcpFiles;

public class UnitListAdapter  extends RecyclerView.Adapter<UnitListAdapter.UnitViewHolder> {
    public ArrayList<AxesOrientationDialog.AxesOrientation> units;
    public final LayoutInflater inflater;
    public AxesOrientationDialog.AxesOrientation selectedUnit;
    public Context context;
    public AxesOrientationDialog.AxesSearchListener listener;

    public UnitListAdapter(Context context, ArrayList<AxesOrientationDialog.AxesOrientation> units, AxesOrientationDialog.AxesOrientation selectedUnit, AxesOrientationDialog.AxesSearchListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.units = units;
        this.selectedUnit = selectedUnit;
        this.listener = listener;
    }

    @Override
    public UnitListAdapter.UnitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mItemView = inflater.inflate(R.layout.units_list_recyclerview_layout, parent, false);
        return new UnitViewHolder(mItemView);
    }

    @Override
    public void onBindViewHolder(UnitViewHolder holder, int position) {
        holder.nameView.setText(GcpFiles.getOrderLabel(units.get(position), context));
        // Every row gets the same ruler icon.
        holder.rulerIcon.setBackgroundResource(R.drawable.ic_crs_logo);
        // Orientations are matched by enum name(), and a null selection leaves every check icon
        // hidden. INVISIBLE keeps the icon's space, so labels stay aligned.
        if (selectedUnit != null) {
            if (units.get(position).name().equals(selectedUnit.name()))
                holder.selectedIcon.setVisibility(View.VISIBLE);
            else
                holder.selectedIcon.setVisibility(View.INVISIBLE);
        } else
            holder.selectedIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return units != null ? units.size() : 0;
    }

    public class UnitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView;
        public ImageView backgroundView;
        public ImageView selectedIcon;
        public ImageView rulerIcon;

        public UnitViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.recyclerview_list_unit_name);
            backgroundView = itemView.findViewById(R.id.imageview_unit_list_background);
            selectedIcon = itemView.findViewById(R.id.imageview_list_unit_recyclerview);
            rulerIcon = itemView.findViewById(R.id.recyclerview_list_ruler_icon);
            backgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, so it matches the list as
                    // currently laid out.
                    int mPosition = getAdapterPosition();
                    ((CrsPickerListener) listener).onAxesOrientationSelected(units.get(mPosition));
                }
            });
            // Besides the background image, the row itself handles taps through onClick below,
            // with the same result.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ((CrsPickerListener) listener).onAxesOrientationSelected(units.get(getAdapterPosition()));
        }
    }
}
