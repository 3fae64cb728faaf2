/*
 * Lists GCP collections with name, creation time, coordinate system, point count and tags, in one
 * of two modes. The constructor loads every collection's points through GcpFiles up front and
 * caches the count of linked points in pointCounts, parallel by index to items, then reports
 * loading as true. Binding reads each collection's metadata from its folder key to choose icons
 * and tags, and may replace the cached count with one stored for site localisation. Holders wire
 * the three-dot menu only when a selection listener exists, and wire row taps to the name
 * listener, which receives the collection's folder key.
 */
package app.gcp3;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;
import com.gardelio.views.tags.GcpTagView;

import java.util.ArrayList;

import org.json.JSONException;

import app.callbacks.ToolsActionDispatcher;
import app.dialogs.GcpActionSheet;
import app.gcp2.GcpCollection;
import app.gcp2.GcpCollectionMetadata;
import app.gcp4.GcpFiles;
import ui.PressFadeListener;

public class GcpManagementAdapter extends RecyclerView.Adapter<GcpManagementAdapter.GcpManagementViewHolder> {

    public ArrayList<GcpCollection> items;
    public LayoutInflater inflater;
    public GcpListMode mode;
    public Context context;
    public ArrayList<Integer> pointCounts;
    public GcpActionSheet.ConfirmCallback selectionListener;
    public NameCallback nameListener;

    public GcpManagementAdapter(Context context, ArrayList<GcpCollection> items, GcpListMode mode, NameCallback nameListener, GcpActionSheet.ConfirmCallback selectionListener, LoadingCallback loadingListener) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        this.mode = mode;
        // pointCounts[i] belongs to items[i]. Adding to items without adding a count makes binding
        // that row throw IndexOutOfBoundsException.
        this.pointCounts = new ArrayList<>();
        this.selectionListener = selectionListener;
        this.nameListener = nameListener;
        for (GcpCollection i : items) {
            // Unlinked local points are removed before counting. This loads every collection's
            // points on the calling thread during construction.
            pointCounts.add(GcpFiles.excludeUnlinkedLocalPoints(GcpFiles.loadPoints(context, i.folderName)).size());
        }
        // Signals loading as true only after every count has been computed.
        loadingListener.onLoadingChanged(true);
    }

    @Override
    public GcpManagementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mItemView = inflater.inflate(R.layout.gcpmanagement_recyclerview_layout, parent, false);
        return new GcpManagementViewHolder(mItemView);
    }

    @Override
    public void onBindViewHolder(GcpManagementViewHolder holder, int position) {
        GcpCollection item = items.get(position);
        String name = item.name;
        String key = item.folderName;
        // The holder keeps the folder key, not the display name, because the row tap handler
        // passes this key to the name listener.
        holder.gcpKey = key;
        holder.nameView.setText(name);
        holder.timeView.setText(GcpFiles.formatTimestamp(item.dateCreated));
        // Metadata is rebuilt from the folder key on every bind rather than cached.
        GcpCollectionMetadata metadata = new GcpCollectionMetadata(context, key);
        String CRS = GcpFiles.describeCrs(metadata, context);
        holder.csView.setText(CRS);
        holder.countView.setText("" + pointCounts.get(position));
        int gcpImage = R.drawable.ic_location_measured;
        // The tag is reset to GONE on each bind because holders are reused. It is shown only for a
        // collection that is not itself JalneRa but has an assigned JalneRa, labelled with that
        // assignment's source.
        holder.inheritedTag.setVisibility(View.GONE);
        if (metadata.isJalneRa())
            gcpImage = R.drawable.ic_site_localization;
        else
            if (metadata.getAssignedJalneRa()!=null) {
                holder.inheritedTag.setVisibility(View.VISIBLE);
                holder.inheritedTag.setText(metadata.getAssignedJalneRa().source);
            }
        holder.gcpIcon.setImageResource(gcpImage);
        int siteTagVisibility = View.GONE;
        // When a WKT file exists, the site tag is shown and the count becomes the stored
        // pointUsedCountForSiteLocalisation. For example, 12 cached points with a stored value of
        // 5 shows 5. If the key is missing, getInt throws JSONException, which is swallowed, so
        // the cached count stays.
        if (GcpFiles.wktExists(context, key)) {
            Integer count=null;
            try {
                count = metadata.json.getInt("pointUsedCountForSiteLocalisation");
            } catch (
                    JSONException ignored) {
            }
            if (count!=null)
                holder.countView.setText(""+count);
            siteTagVisibility = View.VISIBLE;
        }
        holder.siteTag.setVisibility(siteTagVisibility);
        // MARKING_GCP mode always shows the horizontal icon. Otherwise the output system is
        // checked in order: EPSG available, then projected CRS available, then the generic logo.
        if (mode == GcpListMode.MARKING_GCP) {
            holder.csIcon.setImageResource(R.drawable.ic_horiz_cs);
        } else {
            if (metadata.getOutputCoordinateSystem().isEpsgAvailable(context))
                holder.csIcon.setImageResource(R.drawable.geographic_crs_icon);
            else if (metadata.getOutputCoordinateSystem().isProjectedCrsAvailable(context))
                holder.csIcon.setImageResource(R.drawable.ic_horiz_cs);
            else
                holder.csIcon.setImageResource(R.drawable.ic_crs_logo);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class GcpManagementViewHolder extends RecyclerView.ViewHolder {
        public final GcpManagementAdapter adapter = GcpManagementAdapter.this;
        public TextView nameView;
        public TextView csView;
        public TextView timeView;
        public TextView countView;
        public ImageView menuButton;
        public GcpTagView siteTag;
        public GcpTagView inheritedTag;
        public ImageView gcpIcon;
        public ConstraintLayout container;
        public ImageView csIcon;
        public String gcpKey;
        public static final int DEFAULT_POSITION = 0;

        public GcpManagementViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.textview_gcp_management_recycler_name);
            csView = itemView.findViewById(R.id.textview_gcp_management_recycler_cs);
            timeView = itemView.findViewById(R.id.textview_gcp_management_recycler_time);
            countView = itemView.findViewById(R.id.textview_gcp_management_recycler_nb_gcp);
            container = itemView.findViewById(R.id.constraintlayout_gcp_collection);
            menuButton = itemView.findViewById(R.id.imageview_gcp_management_recycler_three_dots);
            siteTag = itemView.findViewById(R.id.tagview_gcp_management_recycler_tag_site_localization);
            inheritedTag = itemView.findViewById(R.id.tagview_gcp_management_recycler_tag_local_position_inherited);
            // The inherited tag's logo is made visible once, when the holder is created, and bind
            // only toggles the tag itself.
            inheritedTag.logo.setVisibility(View.VISIBLE);
            gcpIcon = itemView.findViewById(R.id.imageview_gcp_management_recycler_gcp);
            csIcon = itemView.findViewById(R.id.imageview_gcp_management_recycler_cs);
            // Without a selection listener the menu is hidden and the count is right-aligned.
            if (selectionListener == null) {
                menuButton.setVisibility(View.GONE);
                countView.setGravity(Gravity.RIGHT);
            } else {
                // The holder is handed to the dispatcher along with the value 2, so the dispatcher
                // can read the holder's gcpKey and adapter.
                menuButton.setOnTouchListener(new PressFadeListener(new ToolsActionDispatcher(this, 2)));
            }
            if (nameListener != null) {
                // A tapped row hands its collection key to the name listener.
                container.setOnTouchListener(new PressFadeListener(() -> nameListener.onCollectionChosen(gcpKey)));
            }
        }
    }

    /**
     * Called with the tapped collection's folder key.
     */
    public interface NameCallback {
        void onCollectionChosen(String name);
    }

    public interface LoadingCallback {
        void onLoadingChanged(boolean isLoading);
    }

    /**
     * MARKING_GCP fixes the coordinate system icon, and ALL_GCP picks it from the output
     * coordinate system.
     */
    public enum GcpListMode {MARKING_GCP, ALL_GCP}
}
