/*
 * Shows a list of GCP points in rows whose icons, tags and coordinate view depend on each point's
 * type and source. The adapter's `point` is fixed for the whole list, and a row tap links it with
 * that row's point. The tap writes a `linkId` into the tapped point's JSON record file and then
 * into `point`'s record. If the second write fails, the first file gets its old text back. Only
 * after both writes does it finish the GCPLinkActivity reached through the listener.
 */
package app.gcp3;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;
import com.gardelio.activities.GCPLinkActivity;
import com.gardelio.location.LocationSources;
import com.gardelio.views.gcp.GcpInfo;
import com.gardelio.views.tags.GcpTagView;

import app.core.ThreadJsonAdapter;
import app.crs2.EpsgCoordinateReferenceSystem;
import app.gcp2.GcpCollectionMetadata;
import app.gcp4.GcpFiles;
import logging.Logger2;
import app.minimap.MinimapTouchHandler;
import app.storage.FileStorage;
import gcp.GcpMetadata;
import gcp.GcpPoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the GCPs that can be linked to `point`; tapping a row links that row's GCP and `point`
 * in their record files (each linkId names the other point), then closes the linking screen.
 */
public class GcpRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Must be an Activity: binding casts it to get the window manager, and click handling reads it
     * to locate record files.
     */
    public Context context;
    public String projectId;
    public LayoutInflater inflater;
    /**
     * Stored as passed, not copied, so the row count follows this list.
     */
    public ArrayList<GcpPoint> points;
    /**
     * The point every row would be linked to; it is not one of the rows being bound.
     */
    public GcpPoint point;
    public GcpAdapterListener listener;
    /**
     * Built once in the constructor and supplies the local axis unit and position data to every
     * row.
     */
    public GcpCollectionMetadata gcpManager;
    public EpsgCoordinateReferenceSystem localPointSource;
    public EpsgCoordinateReferenceSystem globalPointSource;

    public GcpRecyclerAdapter(Context context, GcpPoint point, ArrayList<GcpPoint> points, String projectId,
                              EpsgCoordinateReferenceSystem localPointSource,EpsgCoordinateReferenceSystem globalPointSource,
                              GcpAdapterListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.point = point;
        this.points = points;
        this.projectId = projectId;
        this.gcpManager = new GcpCollectionMetadata(context, null, projectId, ThreadJsonAdapter.alwaysRetry);
        this.gcpManager.getName();
        this.listener = listener;
        this.localPointSource = localPointSource;
        this.globalPointSource = globalPointSource;
    }



    @Override
    public int getItemCount() {
        return points.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        GcpViewHolder gcpHolder = ((GcpViewHolder) holder);
        ConstraintLayout layout = gcpHolder.container;
        // A fresh rounded dark-gray background with a 32 px corner radius is set on every bind.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(32F);
        gradientDrawable.setColor(context.getColor(R.color.colorDarkGray));
        layout.setBackground(gradientDrawable);

        gcpHolder.point = points.get(position);
        gcpHolder.nameText.setText(gcpHolder.point.name);
        int measurementCount = gcpHolder.point.duration;
        // `dateTaken` is in seconds and is scaled to milliseconds before the cast, so fractions
        // survive, e.g. 1.5 s becomes 1500 ms.
        Date date = new Date((long)(gcpHolder.point.dateTaken * 1000d));
        // Medium date with short time in the device's default locale.
        DateFormat locale = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        gcpHolder.dateText.setText(locale.format(date));


        // Recycled holders keep the visibility their last point left, so these views are reset
        // here and the branches below show only what the current point needs.
        gcpHolder.linkButton.setVisibility(View.GONE);
        gcpHolder.measureButton.setVisibility(View.GONE);
        gcpHolder.threeDotsButton.setVisibility(View.INVISIBLE);
        gcpHolder.linkedTag.setVisibility(View.GONE);
        gcpHolder.globalTag.setVisibility(View.GONE);
        // The three-dots button stays invisible but keeps a 16 dp right margin at 1 px width. At a
        // density of 2.0 that margin is 32 px.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) gcpHolder.threeDotsButton.getLayoutParams();
        WindowManager wm = ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,metrics);
        layoutParams.rightMargin = padding;
        layoutParams.width = 1;
        gcpHolder.threeDotsButton.setLayoutParams(layoutParams);

        // display the RTK|GPS image if the GCP was measured
        if(gcpHolder.point.pointType == GcpMetadata.PointType.IMPORTED_LOCAL_POINT
        || gcpHolder.point.pointType == GcpMetadata.PointType.ENTERED_MANUALLY_LOCAL_POINT
        || gcpHolder.point.pointType == GcpMetadata.PointType.IMPORTED_GLOBAL_POINT){
            // This branch covers the imported local, manually entered local and imported global
            // types; every other type, measured points included, goes to the else branch.
            gcpHolder.calendarIcon.setBackgroundResource(R.drawable.ic_import_gray);
            gcpHolder.sourceTag.setVisibility(View.GONE);
            // Only manually entered points hide the imported tag; both imported types show it.
            if(gcpHolder.point.pointType == GcpMetadata.PointType.ENTERED_MANUALLY_LOCAL_POINT){
                gcpHolder.importedTag.setVisibility(View.GONE);
            }
            else{
                gcpHolder.importedTag.setVisibility(View.VISIBLE);
            }
            gcpHolder.durationText.setText("");
            gcpHolder.timerIcon.setVisibility(View.GONE);
            // Local types show their values with the project's local axis unit; imported global
            // points instead show the global tag and bind their position with both reference
            // systems.
            if(gcpHolder.point.pointType == GcpMetadata.PointType.IMPORTED_LOCAL_POINT || gcpHolder.point.pointType == GcpMetadata.PointType.ENTERED_MANUALLY_LOCAL_POINT) {
                gcpHolder.gcpInfo.setValues(gcpHolder.point, gcpManager.getLocalAxisUnit());
            }
            else {
                gcpHolder.globalTag.setVisibility(View.VISIBLE);
                gcpHolder.gcpInfo.bindPosition(gcpHolder.point, gcpManager, localPointSource, globalPointSource);
            }
        }
        else {
            // Points that reach this branch are treated as measured: timer, duration and source
            // tag are shown.
            gcpHolder.gcpInfo.bindPosition(gcpHolder.point, gcpManager, localPointSource, globalPointSource);
            gcpHolder.calendarIcon.setBackgroundResource(R.drawable.ic_calendar_gcp);
            // The source is compared by its string form with the enum names. A source that is
            // neither RTK_VIDOC nor GPS leaves the tag text as the last bind set it, though the
            // tag is still made visible.
            if (gcpHolder.point.source.toString().equals(LocationSources.PositionSource.RTK_VIDOC.name())) {
                gcpHolder.sourceTag.setText(context.getString(R.string.tag_rtk));
            }
            else if (gcpHolder.point.source.toString().equals(LocationSources.PositionSource.GPS.name())) {
                gcpHolder.sourceTag.setText(context.getString(R.string.tag_gps));
            }
            // The stored duration is both the plural quantity and the format argument, so a value
            // of 1 picks the singular text.
            gcpHolder.durationText.setText(context.getResources().getQuantityString(R.plurals.gcp_measurement_duration, measurementCount,measurementCount));
            gcpHolder.timerIcon.setVisibility(View.VISIBLE);
            gcpHolder.sourceTag.setVisibility(View.VISIBLE);
            gcpHolder.importedTag.setVisibility(View.GONE);
            gcpHolder.measureButton.setVisibility(View.GONE);
        }

        // Both local types get the arbitrary-location icon, the local tag and the local
        // imported-tag color; all other types get the measured icon and the global color.
        if(gcpHolder.point.pointType == GcpMetadata.PointType.ENTERED_MANUALLY_LOCAL_POINT || gcpHolder.point.pointType == GcpMetadata.PointType.IMPORTED_LOCAL_POINT) {
            gcpHolder.locationButton.setBackgroundResource(R.drawable.ic_location_arbitrary);
            gcpHolder.localTag.setVisibility(View.VISIBLE);
            gcpHolder.importedTag.setColor(context.getColor(R.color.tag_imported_local));
        }
        else {
            gcpHolder.locationButton.setBackgroundResource(R.drawable.ic_location_measured);
            gcpHolder.localTag.setVisibility(View.GONE);
            gcpHolder.importedTag.setColor(context.getColor(R.color.tag_imported_global));
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated without attaching to the parent, because RecyclerView adds it
        // itself.
        View view = inflater.inflate(R.layout.gcp_recyclerview_layout, parent, false);
        return new GcpViewHolder(view);
    }

    /**
     * An inner class, so a tap can reach the adapter's list, its linked `point`, context and
     * listener.
     */
    public class GcpViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public ConstraintLayout container;
        public TextView nameText;
        public TextView dateText;
        public TextView durationText;
        public ImageView measureButton;
        public ImageView linkButton;
        public ImageView locationButton;
        public ImageView timerIcon;
        public ImageView threeDotsButton;
        public ImageView calendarIcon;
        public GcpTagView linkedTag;
        public GcpTagView importedTag;
        public GcpTagView localTag;
        public GcpTagView globalTag;
        public GcpTagView sourceTag;
        /**
         * Set on every bind from the adapter's list.
         */
        public GcpPoint point;
        public GcpInfo gcpInfo;


        public GcpViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.constraintlayout_gcp);
            gcpInfo = itemView.findViewById(R.id.gcpInfo_gcp_recyclerview);
            nameText = itemView.findViewById(R.id.textview_gcp_recycler_name);

            dateText = itemView.findViewById(R.id.textview_gcp_recycler_date);
            durationText = itemView.findViewById(R.id.textview_gcp_recycler_timer_text);
            timerIcon = itemView.findViewById(R.id.imageview_gcp_recycler_timer);
            threeDotsButton = itemView.findViewById(R.id.imageview_gcp_recycler_three_dots);
            importedTag = itemView.findViewById(R.id.tagview_imported_tag);
            localTag = itemView.findViewById(R.id.tagview_local_tag);
            globalTag = itemView.findViewById(R.id.tagview_global_tag);
            linkButton = itemView.findViewById(R.id.imageview_point_link_button);
            measureButton = itemView.findViewById(R.id.imageview_point_measure_button);
            locationButton = itemView.findViewById(R.id.imageview_point_location_button);
            calendarIcon = itemView.findViewById(R.id.imageview_gcp_recycler_calendar_icon);
            linkedTag = itemView.findViewById(R.id.tagview_linked_tag);
            sourceTag = itemView.findViewById(R.id.tagview_source);
            // The whole row is the tap target that starts linking.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Logger2.logger.info("Link GCP");

            // Each point's linkId becomes the other point's name, which findMatchingPoint reads;
            // `point` here is the adapter's point being linked, not this row's.
            GcpPoint gcpToLink = points.get(getAdapterPosition());
            // Tapping row "G2" while `point` is "G1" writes "G1" as G2's linkId and "G2" as G1's
            // linkId.
            String oldLinkId = gcpToLink.name;
            String newLinkId = GcpRecyclerAdapter.this.point.name;

            // record file of the tapped GCP
            Context context = GcpRecyclerAdapter.this.context;
            String projectId = GcpRecyclerAdapter.this.projectId;
            String gcpName = gcpToLink.name;
            // The records directory is created if missing; `mkdir` makes only that last level.
            if (!GcpFiles.getRecordsDir(context, projectId).exists()) {
                GcpFiles.getRecordsDir(context, projectId).mkdir();
            }
            // Both files come from the same records directory, keyed by point name.
            File recordFile = GcpFiles.getRecordJsonFile(context, projectId, gcpName);

            // record file of the GCP being linked
            context = GcpRecyclerAdapter.this.context;
            projectId = GcpRecyclerAdapter.this.projectId;
            gcpName = GcpRecyclerAdapter.this.point.name;
            if (!GcpFiles.getRecordsDir(context, projectId).exists()) {
                GcpFiles.getRecordsDir(context, projectId).mkdir();
            }
            File gcpToLinkMatch = GcpFiles.getRecordJsonFile(context, projectId, gcpName);

            // the tapped GCP takes the name of the GCP being linked
            String originalRecord;
            try {
                FileStorage fileStorage = new FileStorage();
                originalRecord = fileStorage.readFile(recordFile);
                // A missing record is raised as a JSONException, so it takes the same early return
                // and no file is written.
                if (originalRecord == null) throw new JSONException("No record " + recordFile);
                JSONObject recordJson = new JSONObject(originalRecord);
                // A null name is written as an empty linkId.
                String linkId = (newLinkId == null) ? "" : newLinkId;


                recordJson.put("linkId", linkId);
                // Opening the stream truncates the file, then writes the JSON in the platform
                // default charset.
                try (FileOutputStream outputStream = new FileOutputStream(recordFile)) {
                    outputStream.write(recordJson.toString().getBytes());
                    Logger2.logger.info("GCP metadata written " + recordJson);
                }
                catch (IOException e) {
                    Logger2.logger.error("GCP metadata: unable to writeGcpToFile");
                    // If the first write fails, the method returns before the second record is
                    // read, so `point`'s file is left as it was.
                    return;
                }
            }
            catch (JSONException e) {
                Logger2.logger.error("GCPMetadata: unable to updateLinkId");
                return;
            }

            // the GCP being linked takes the name of the tapped GCP
            try {
                FileStorage fileStorage = new FileStorage();
                String linkedRecord = fileStorage.readFile(gcpToLinkMatch);
                if (linkedRecord == null) throw new JSONException("No record " + gcpToLinkMatch);
                JSONObject recordJson = new JSONObject(linkedRecord);
                // `point`'s record gets the tapped point's name, the reverse of the first write.
                String oldId = (oldLinkId == null) ? "" : oldLinkId;
                recordJson.put("linkId", oldId);

                try (FileOutputStream outputStream = new FileOutputStream(gcpToLinkMatch)) {
                    outputStream.write(recordJson.toString().getBytes());
                    Logger2.logger.info("GCP metadata written " + recordJson);
                }
                catch (IOException e) {
                    Logger2.logger.error("GCP metadata: unable to writeGcpToFile");
                    // The tapped record goes back to its text from before the link, so the two
                    // files are never left linked on one side only.
                    restoreRecord(recordFile, originalRecord);
                    return;
                }
            }
            catch (JSONException e) {
                Logger2.logger.error("GCPMetadata: unable to updateLinkId");
                // A missing or malformed second record also puts the first record back before
                // returning.
                restoreRecord(recordFile, originalRecord);
                return;
            }

            // The listener must be a MinimapTouchHandler whose activity is a GCPLinkActivity, or
            // this cast throws; the screen closes only after both writes succeed.
            GCPLinkActivity activity = (GCPLinkActivity) ((MinimapTouchHandler) GcpRecyclerAdapter.this.listener).activity;
            // Only reached when both record files were written.
            activity.finish();
        }
    }

    /**
     * Overwrites the file with the given text; a write failure is only logged and leaves the file
     * as it ended up.
     */
    private static void restoreRecord(File file, String content) {
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(content.getBytes());
        }
        catch (IOException e) {
            Logger2.logger.error("GCP metadata: unable to writeGcpToFile");
        }
    }

    /**
     * Declares no methods; click handling casts the listener to MinimapTouchHandler to reach its
     * activity.
     */
    public interface GcpAdapterListener{

    }
}
