/*
 * Fills a RecyclerView with one card per ground control point of a named collection and tracks
 * which points the user has selected. onBindViewHolder chooses which tags, icons and buttons each
 * card shows from the point type, link state, measurement source and collection metadata. When the
 * collection has a WKT file, it also reads a per-point JSON record. The tap actions wired in each
 * holder read the holder's fields and the adapter's selectionMode, so binding must set those
 * fields before any tap. Selection lives in selectedGcps and is pushed to the host's GCPActivity
 * on each change.
 */
package app.gcp3;

import logging.Logger2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import actions.SelectionAction;
import app.callbacks.GcpActivityUiUpdate;
import app.callbacks.ProjectActionDispatcher;
import com.gardelio.R;
import com.gardelio.activities.GCPActivity;
import com.gardelio.location.LocationSources;
import com.gardelio.views.gcp.GcpInfo;
import com.gardelio.views.tags.GcpTagView;
import app.crs2.EpsgCoordinateReferenceSystem;
import app.dialogs.GcpActionSheet;
import gcp.GcpMetadata.PointType;
import gcp.GcpPoint;
import app.minimap.MinimapTouchHandler;
import java.io.File;
import java.util.ArrayList;
import app.core.ThreadJsonAdapter;
import app.gcp2.GcpCollectionMetadata;
import org.json.JSONException;
import org.json.JSONObject;
import app.gcp4.GcpFiles;
import app.project3d.DeferredAction;
import app.storage.FileStorage;
import ui.DelayedPressFadeListener;
import ui.PressFadeListener;

public class GcpListAdapter extends RecyclerView.Adapter
{
    /**
     * Holds one card's views and the point bound to it. gcp, gcpName, linked and selected are
     * written by onBindViewHolder and read by the tap actions attached in the constructor.
     */
    public class GcpViewHolder extends RecyclerView.ViewHolder
    {
        public static final int NO_FLAGS = 0;

        // Callers outside the adapter reach it through the holder.
        public final GcpListAdapter adapter = GcpListAdapter.this;

        public ConstraintLayout container;
        public GcpInfo infoView;
        public TextView nameText, dateText, timerText;
        public ImageView threeDotsIcon, locationButton, measureButton, linkButton, timerIcon, calendarIcon;
        public GcpTagView linkedTag, globalTag, importedTag, localTag, sourceTag;
        public GcpPoint gcp;
        public String gcpName;
        /**
         * True when the bound point has a linkId; a tap on the link button then offers removal
         * instead of the link screen.
         */
        public boolean linked = false;
        public boolean selected = false;

        public GcpViewHolder(@NonNull View itemView)
        {
            super(itemView);
            container = itemView.findViewById(R.id.constraintlayout_gcp);
            infoView = itemView.findViewById(R.id.gcpInfo_gcp_recyclerview);
            nameText = itemView.findViewById(R.id.textview_gcp_recycler_name);
            dateText = itemView.findViewById(R.id.textview_gcp_recycler_date);
            timerText = itemView.findViewById(R.id.textview_gcp_recycler_timer_text);
            timerIcon = itemView.findViewById(R.id.imageview_gcp_recycler_timer);
            threeDotsIcon = itemView.findViewById(R.id.imageview_gcp_recycler_three_dots);
            importedTag = itemView.findViewById(R.id.tagview_imported_tag);
            localTag = itemView.findViewById(R.id.tagview_local_tag);
            globalTag = itemView.findViewById(R.id.tagview_global_tag);
            linkButton = itemView.findViewById(R.id.imageview_point_link_button);
            measureButton = itemView.findViewById(R.id.imageview_point_measure_button);
            locationButton = itemView.findViewById(R.id.imageview_point_location_button);
            calendarIcon = itemView.findViewById(R.id.imageview_gcp_recycler_calendar_icon);
            linkedTag = itemView.findViewById(R.id.tagview_linked_tag);
            sourceTag = itemView.findViewById(R.id.tagview_source);

            // Each listener is built once per holder and is given the holder itself, so it acts on
            // whatever point is bound to this recycled view at tap time.
            threeDotsIcon.setOnTouchListener(new PressFadeListener(new GcpTagClickAction(this, 0)));

            linkButton.setOnTouchListener(new PressFadeListener(new GcpLinkClickAction(this, 0)));

            measureButton.setOnTouchListener(new PressFadeListener(new ProjectActionDispatcher(this, 1)));

            //make whole view clickable:
            itemView.setOnTouchListener(new DelayedPressFadeListener(new DeferredAction(this, 1), new SelectionAction(this)));
        }

        /**
         * Keeps selectedGcps in line with the selected flag. A point is added only when missing
         * and removed only when present, so repeated calls add no duplicates, and the border
         * follows the change. The activity then gets the same list reference, and a UI refresh is
         * posted to its UI thread.
         */
        public void updateSelection()
        {
            if (selected && !selectedGcps.contains(gcp))
            {
                selectedGcps.add(gcp);
                applyCardBackground(container, true);
            }
            else if (!selected && selectedGcps.contains(gcp))
            {
                selectedGcps.remove(gcp);
                applyCardBackground(container, false);
            }
            // Requires `host` to be a MinimapTouchHandler whose activity is a GCPActivity, otherwise
            // this throws ClassCastException.
            GCPActivity activity = (GCPActivity) ((MinimapTouchHandler) host).activity;
            activity.selectedPoints = selectedGcps;
            activity.runOnUiThread(new GcpActivityUiUpdate(activity, 1));
        }

        public GcpListAdapter outer()
        {
            return GcpListAdapter.this;
        }
    }


    public LayoutInflater inflater;
    public Context context;
    public String collectionName;
    public GcpCollectionMetadata collectionHelper;
    public EpsgCoordinateReferenceSystem verticalCrs, horizontalCrs;

    /**
     * gcps is the shown list and sets the item count. allGcps is every point loaded for the
     * collection and is only scanned to find link candidates.
     */
    public ArrayList<GcpPoint> gcps, allGcps;
    /**
     * Survives rebinding, so a recycled card shows its new point's selection. Membership uses
     * ArrayList.contains, which means GcpPoint.equals.
     */
    public ArrayList<GcpPoint> selectedGcps = new ArrayList<>();
    public boolean selectionMode = false;
    public GcpSelectionListener listener;

    public ActivityResultLauncher<Intent> linkLauncher;
    public boolean hasLinkedCollection = false;

    public GcpHost host;

    /**
     * allGcps and hasLinkedCollection are read from the collection's stored data here and stay
     * unchanged until reloadData runs.
     */
    public GcpListAdapter(Context context,
                          ArrayList<GcpPoint> gcps,
                          String collectionName,
                          EpsgCoordinateReferenceSystem horizontalCrs,
                          EpsgCoordinateReferenceSystem verticalCrs,
                          ActivityResultLauncher<Intent> linkLauncher,
                          GcpSelectionListener listener,
                          GcpHost host,
                          GcpActionSheet.ConfirmCallback callback,
                          GcpDataCallback dataCallback)
    {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.collectionName = collectionName;
        this.gcps = gcps;
        this.allGcps = GcpFiles.loadPoints(context, collectionName);
        this.collectionHelper = new GcpCollectionMetadata(context, null, collectionName, ThreadJsonAdapter.alwaysRetry);
        collectionHelper.getName();

        this.verticalCrs = verticalCrs;
        this.horizontalCrs = horizontalCrs;
        this.listener = listener;

        this.host = host;

        // Decides later whether linked points show the linked tag: it is set when the metadata
        // reports an assigned JalneRa.
        this.hasLinkedCollection = collectionHelper.getAssignedJalneRa() != null;

        this.linkLauncher = linkLauncher;
    }

    @Override
    public int getItemCount()
    {
        return gcps.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.gcp_recyclerview_layout, parent, false);
        return new GcpViewHolder(view);
    }

    /**
     * Binding runs in stages that can override earlier visibility choices, in this order: point
     * type, local or global, collection kind, link status, then WKT presence. Later stages win.
     * For example, an imported global point in a collection where isJalneRa is false first gets
     * its global tag shown, then hidden by the collection check.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // Starts as the measured icon. It becomes the arbitrary icon for local points, then the
        // site localization icon if the record says so, and is applied once at the very end.
        @DrawableRes int locationIcon = R.drawable.ic_location_measured;

        GcpViewHolder viewHolder = (GcpViewHolder) holder;
        viewHolder.gcp = gcps.get(position);
        // Taken from the adapter's list rather than the recycled holder, so a reused card never
        // keeps the previous point's border.
        viewHolder.selected = selectedGcps.contains(viewHolder.gcp);
        applyCardBackground(viewHolder.container, viewHolder.selected);

        viewHolder.nameText.setText(viewHolder.gcp.name);
        viewHolder.gcpName = viewHolder.gcp.name;

        //bind gcp values:
        final GcpPoint pointFromArray = gcps.get(position);
        viewHolder.nameText.setText(pointFromArray.name);
        viewHolder.gcpName = pointFromArray.name;

        int duration = pointFromArray.duration;
        viewHolder.dateText.setText(GcpFiles.formatTimestamp(pointFromArray.dateTaken));

        viewHolder.globalTag.setVisibility(View.GONE);
        // For imported and manually entered points the source tag and timer are hidden. Only the
        // two local kinds get the measure button and local-unit values; imported global points get
        // the global tag and a CRS-based position.
        if (viewHolder.gcp.pointType == PointType.IMPORTED_LOCAL_POINT || viewHolder.gcp.pointType == PointType.ENTERED_MANUALLY_LOCAL_POINT || viewHolder.gcp.pointType == PointType.IMPORTED_GLOBAL_POINT)
        {
            viewHolder.sourceTag.setVisibility(View.GONE);

            if (viewHolder.gcp.pointType == PointType.ENTERED_MANUALLY_LOCAL_POINT)
            {
                viewHolder.calendarIcon.setBackgroundResource(R.drawable.ic_calendar_gcp);
                viewHolder.importedTag.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.calendarIcon.setBackgroundResource(R.drawable.ic_import_gray);
                viewHolder.importedTag.setVisibility(View.VISIBLE);
            }

            viewHolder.timerText.setText("");
            viewHolder.timerIcon.setVisibility(View.GONE);

            if (viewHolder.gcp.pointType == PointType.IMPORTED_LOCAL_POINT || viewHolder.gcp.pointType == PointType.ENTERED_MANUALLY_LOCAL_POINT)
            {
                viewHolder.measureButton.setVisibility(View.VISIBLE);
                viewHolder.infoView.setValues(viewHolder.gcp, collectionHelper.getLocalAxisUnit());
            }
            else
            {
                viewHolder.globalTag.setVisibility(View.VISIBLE);
                viewHolder.measureButton.setVisibility(View.GONE);
                viewHolder.infoView.bindPosition(viewHolder.gcp, collectionHelper, verticalCrs, horizontalCrs);
            }

        }
        else
        {
            //point was measured
            viewHolder.locationButton.setBackgroundResource(R.drawable.ic_location_measured);
            viewHolder.infoView.bindPosition(viewHolder.gcp, collectionHelper, verticalCrs, horizontalCrs);

            viewHolder.calendarIcon.setBackgroundResource(R.drawable.ic_calendar_gcp);
            // Sources are compared by enum name as a string. Any other source leaves the tag text
            // that the recycled view already had.
            if (viewHolder.gcp.source.toString().equals(LocationSources.PositionSource.RTK_VIDOC.name()))
            {
                viewHolder.sourceTag.setText(context.getString(R.string.tag_rtk));
            }
            else if (viewHolder.gcp.source.toString().equals(LocationSources.PositionSource.GPS.name()))
            {
                viewHolder.sourceTag.setText(context.getString(R.string.tag_gps));
            }

            // The duration chooses the plural form and also fills in the number, so for example 1
            // and 5 can use different wording from the same resource.
            viewHolder.timerText.setText(context.getResources().getQuantityString(R.plurals.gcp_measurement_duration, duration, duration));
            viewHolder.timerIcon.setVisibility(View.VISIBLE);

            viewHolder.sourceTag.setVisibility(View.VISIBLE);
            viewHolder.importedTag.setVisibility(View.GONE);
            viewHolder.measureButton.setVisibility(View.GONE);
        }

        //local/global
        if (viewHolder.gcp.pointType == PointType.ENTERED_MANUALLY_LOCAL_POINT || viewHolder.gcp.pointType == PointType.IMPORTED_LOCAL_POINT)
        {
            locationIcon = R.drawable.ic_location_arbitrary;

            viewHolder.localTag.setVisibility(View.VISIBLE);
            viewHolder.importedTag.setColor(context.getColor(R.color.tag_imported_local));
        }
        else
        {
            viewHolder.localTag.setVisibility(View.GONE);
            viewHolder.importedTag.setColor(context.getColor(R.color.tag_imported_global));
        }

        //if site collection, displays link button
        if (collectionHelper.isJalneRa())
        {
            viewHolder.linkButton.setVisibility(View.VISIBLE);
        }
        else //measurement collection, hides link button and global tag
        {
            viewHolder.linkButton.setVisibility(View.GONE);
            viewHolder.globalTag.setVisibility(View.GONE);
        }

        viewHolder.linkedTag.setVisibility(View.GONE);

        //check link status:
        viewHolder.linkButton.setBackgroundResource(R.drawable.ic_link_button_gray);
        viewHolder.linkButton.setEnabled(false);
        if (viewHolder.gcp.linkId == null)
        {
            boolean localExists = false;
            boolean globalExists = false;

            // This scans every stored point on each bind, so the cost of binding grows with the
            // size of the collection.
            for (GcpPoint existingPoint : allGcps)
            {
                if (existingPoint.linkId == null)
                {
                    if (existingPoint.isLocal())
                        localExists = true;
                    else
                        globalExists = true;
                }
            }

            if (localExists && globalExists)
            {
                viewHolder.linkButton.setBackgroundResource(R.drawable.ic_link_button_blue);
                viewHolder.linkButton.setEnabled(true);
            }

            viewHolder.linked = false;
        }
        else
        {
            // Linked points always hide the global tag. The linked tag shows only when no JalneRa
            // is assigned, and in that case the imported tag is hidden too.
            viewHolder.globalTag.setVisibility(View.GONE);

            if (hasLinkedCollection)
            {
                viewHolder.linkedTag.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.linkedTag.setVisibility(View.VISIBLE);
                viewHolder.importedTag.setVisibility(View.GONE);
            }

            if (viewHolder.gcp.pointType == PointType.MEASURED_GLOBAL_POINT)
            {
                viewHolder.sourceTag.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.sourceTag.setVisibility(View.GONE);
            }

            viewHolder.linkButton.setBackgroundResource(R.drawable.ic_link_button_black);
            viewHolder.linkButton.setEnabled(true);

            viewHolder.linked = true;
        }

        //change icon if used for site localization
        if (GcpFiles.wktExists(context, collectionName))
        {
            viewHolder.linkButton.setVisibility(View.GONE);
            viewHolder.measureButton.setVisibility(View.GONE);

            boolean isUsedForSiteLocalisation = false;
            if (!GcpFiles.getRecordDirectory(context, collectionName).exists())
            {
                GcpFiles.getRecordDirectory(context, collectionName).mkdir();
            }
            File jsonFile = GcpFiles.getRecordJsonFile(context, collectionName, viewHolder.gcp.name);
            FileStorage storage = new FileStorage();

            // A parse failure, or a missing or non-boolean "isUsedForJalneRa" key, throws
            // JSONException. The flag then stays false and the default icon is kept.
            try
            {
                JSONObject obj = new JSONObject(storage.readFile(jsonFile));
                isUsedForSiteLocalisation = obj.getBoolean("isUsedForJalneRa");
            }
            catch (JSONException e)
            {
                Logger2.INSTANCE.error("GCPMetadata: unable to getUsedForSiteLocalisation", new Object[0]);
            }

            if (isUsedForSiteLocalisation)
                locationIcon = R.drawable.ic_site_localization;

            // INVISIBLE rather than GONE keeps the icon's space, so the card layout does not
            // shift.
            viewHolder.threeDotsIcon.setVisibility(View.INVISIBLE);
        }
        else
        {
            viewHolder.threeDotsIcon.setVisibility(View.VISIBLE);
        }

        viewHolder.locationButton.setBackgroundResource(locationIcon);
    }

    /**
     * Builds a new rounded background on each call. A selected card adds a 3 px accent stroke over
     * the same dark gray fill, so selection changes only the border.
     */
    public final void applyCardBackground(ConstraintLayout container, boolean selected)
    {
        GradientDrawable backgroundShape = new GradientDrawable();
        backgroundShape.setCornerRadius(32);
        if (selected)
        {
            backgroundShape.setStroke(3, context.getColor(R.color.colorAccent));
        }

        backgroundShape.setColor(context.getColor(R.color.colorDarkGray));
        container.setBackground(backgroundShape);
    }

    /**
     * Rereads the metadata, link state and allGcps, but does not change gcps or notify the
     * RecyclerView, so cards keep their old look until they are rebound.
     */
    public void reloadData()
    {
        this.collectionHelper = new GcpCollectionMetadata(context, collectionName);

        this.hasLinkedCollection = collectionHelper.getAssignedJalneRa() != null;

        allGcps = GcpFiles.loadPoints(context, collectionName);
    }
    
    public interface GcpSelectionListener
    {

    }

    public interface GcpHost
    {

    }

    public interface GcpDataCallback
    {

    }
}
