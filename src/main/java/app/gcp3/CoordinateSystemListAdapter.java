/*
 * Lists coordinate reference systems in a search dialog, either as EPSG CRS entries or, when
 * crsList is null, as plain name strings. Callers assign crsList or names after construction, and
 * crsList takes precedence for both binding and counting. Each holder stores the value it was
 * bound to. Touches on the row container run a GcpActionTask built from that holder, wrapped in a
 * press-fade effect.
 */
package app.gcp3;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;

import java.util.ArrayList;

import app.callbacks.GcpActionTask;
import app.crs2.EpsgCoordinateReferenceSystem;
import app.dialogs.CrsSearchDialog;
import ui.PressFadeListener;

public class CoordinateSystemListAdapter extends RecyclerView.Adapter<CoordinateSystemListAdapter.CoordinateSystemViewHolder> {
    public final Context context;
    public final LayoutInflater inflater;
    public ArrayList<EpsgCoordinateReferenceSystem> crsList;
    public ArrayList<String> names;
    public CrsSearchDialog.SearchListener typeListener;
    public CrsSearchDialog.CrsSelectionListener crsListener;
    public final Dialog dialog;

    /**
     * The constructor leaves crsList and names null, so one of them must be assigned before the
     * RecyclerView asks for the row count. Otherwise getItemCount dereferences a null names list.
     */
    public CoordinateSystemListAdapter(Context context, Dialog dialog) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public CoordinateSystemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mItemView;
        mItemView = inflater.inflate(R.layout.cs_list_recyclerview_layout, parent, false);
        return new CoordinateSystemViewHolder(mItemView);
    }

    @Override
    public void onBindViewHolder(CoordinateSystemViewHolder holder, int position) {
        if (crsList != null) {
            holder.crs = crsList.get(position);
            // A positive code marks an EPSG-coded entry: code 4326, for example, is shown through
            // the R.string.crs_epsg format. A code of 0 or less hides the code line with GONE, so
            // the name takes its space.
            if (holder.crs.code > 0) {
                holder.codeView.setVisibility(View.VISIBLE);
                holder.nameView.setText(holder.crs.name);
                holder.codeView.setText(context.getString(R.string.crs_epsg, holder.crs.code));
            } else {
                holder.nameView.setText(holder.crs.name);
                holder.codeView.setVisibility(View.GONE);
            }
            // Geographic systems get their own icon, and every other CRS gets the horizontal
            // coordinate system icon.
            if (holder.crs.isGeographic()) {
                holder.iconView.setImageResource(R.drawable.geographic_crs_icon);
            }else
                holder.iconView.setImageResource(R.drawable.ic_horiz_cs);
        } else {
            // In name-only mode the row shows just the string and never the code line.
            holder.plainName = names.get(position);
            holder.nameView.setText(holder.plainName);
            holder.codeView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // crsList decides the mode; when it is null, the row count comes from names.
        return crsList != null ? crsList.size() : names.size();
    }

    public class CoordinateSystemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Gives code that holds only the holder, such as the GcpActionTask created below, a way to
         * reach the enclosing adapter.
         */
        public final CoordinateSystemListAdapter adapter = CoordinateSystemListAdapter.this;
        public ConstraintLayout container;
        public TextView nameView;
        public TextView codeView;
        public ImageView iconView;
        public EpsgCoordinateReferenceSystem crs;
        public String plainName;

        public CoordinateSystemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.recyclerview_list_cs_name);
            codeView = itemView.findViewById(R.id.recyclerview_list_cs_code);
            container = itemView.findViewById(R.id.container);
            iconView = itemView.findViewById(R.id.imageview_cs_list_icon);
            // The holder itself is passed to the task, so the task can read the crs or plainName
            // set at bind time.
            container.setOnTouchListener(new PressFadeListener(new GcpActionTask(this, 3)));
        }
    }
}
