package com.gardelio.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;

import app.crs2.CrsPair;
import app.dialogs.CrsSearchDialog;
import app.dialogs.OutputDialog;
import app.geo.CrsInfo;

/**
 * Two-tab view of the add-GCP-collection dialog: a site localization (its measured points in the
 * default CRS, chosen when the collection is created) or a plain collection in a CRS picked in the
 * embedded OutputCrsView. The tab listeners are SiteLocalizationTabListener and
 * CoordinateSystemTabListener; both set siteLocalizationSelected and then call applySelectedTab().
 * Readiness, and with it the choice, is reported to callbacks.
 */
public class OutputCrsTabsForGcpCollectionCreation extends ConstraintLayout {

    public Context context;
    /** Host activity, set by setActivity. */
    public Activity activity;
    /** Site localization tab (default CRS). */
    public Button siteLocalizationTab;
    /** Coordinate system tab (chosen CRS). */
    public Button coordinateSystemTab;
    public TextView defaultCrsText;
    public ConstraintLayout heightMessageLayout;
    public OutputCrsView crsView;

    /**
     * True while the site localization tab (with the default CRS) is selected; a new collection
     * starts on the coordinate system tab.
     */
    public boolean siteLocalizationSelected = false;
    /** Read when the collection is created: with the default CRS, outputCrs is rebuilt then. */
    public boolean useDefaultCrs = true;
    public CrsPair outputCrs;
    /** Last selection reported by the CRS view (or confirmed by a CRS dialog). */
    public CrsPair crsSelection = new CrsPair();
    public CrsPair pendingSelection;
    public boolean crsSelectionValid = false;
    /** CRS found by a TabHandler.LoadTask; a found CRS replaces manualCrs. */
    public CrsInfo selectedCrs;
    public CrsPair manualCrs;

    public ToggleListener callbacks;
    public CrsSearchDialog crsSearchDialog;
    public OutputDialog outputDialog;
    public ProgressDialog progressDialog;

    public OutputCrsTabsForGcpCollectionCreation(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.output_crs_with_tabs_for_gcp_collection, this);
        this.context = context;

        siteLocalizationTab = findViewById(R.id.button_output_cs_auto_detected);
        coordinateSystemTab = findViewById(R.id.button_output_cs_manual);
        defaultCrsText = findViewById(R.id.textView_output_cs_auto_detected);
        heightMessageLayout = findViewById(R.id.constraintLayout_output_cs_activity_vertical_height_message);
        crsView = findViewById(R.id.constraintlayout_main_output_crs);

        siteLocalizationTab.setOnClickListener(new SiteLocalizationTabListener(this));
        coordinateSystemTab.setOnClickListener(new CoordinateSystemTabListener(this));
    }

    /**
     * Passes the activity to the embedded CRS view in GCP-collection mode. Must run before
     * initTabs.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        crsView.activity = activity;
        crsView.mode = OutputCrsView.Mode.CREATING_GCP_COLLECTION;
    }

    /**
     * Listens to the CRS view and reports the initial state of the selected tab.
     */
    public void initTabs() {
        crsView.changeListener = new OutputCrsView.ImportExportFragment() {
            @Override
            public void onChanged(boolean isValid, CrsPair selection) {
                crsSelectionValid = isValid;
                crsSelection = selection;
                applySelectedTab();
            }
        };
        crsView.notifyChangeListener();
        applySelectedTab();
        updateTabs();
    }

    /**
     * Applies the selected tab: the default tab leaves outputCrs to be built at creation, the
     * other tab takes the CRS view's selection. Then reports readiness.
     */
    public void applySelectedTab() {
        useDefaultCrs = siteLocalizationSelected;
        if (!siteLocalizationSelected) {
            outputCrs = crsSelection;
        }
        validateSelection();
    }

    /** Takes a confirmed selection from the CRS view, then reports readiness. */
    public void refreshSelection() {
        crsSelection = crsView.getCrsSelection();
        applySelectedTab();
    }

    /** The default tab is always ready; the chosen tab only with a valid CRS selection. */
    public void validateSelection() {
        if (callbacks != null) {
            callbacks.onOutputReady(siteLocalizationSelected || crsSelectionValid);
        }
    }

    /** Shows the selected tab: highlights its button and shows the CRS view only for the chosen tab. */
    public void updateTabs() {
        if (siteLocalizationSelected) {
            siteLocalizationTab.setBackgroundResource(R.drawable.rectangle_blue);
            coordinateSystemTab.setBackgroundResource(R.drawable.rectangle_gray);
            defaultCrsText.setVisibility(VISIBLE);
            heightMessageLayout.setVisibility(VISIBLE);
            crsView.setVisibility(INVISIBLE);
        } else {
            coordinateSystemTab.setBackgroundResource(R.drawable.rectangle_blue_assign_to);
            siteLocalizationTab.setBackgroundResource(R.drawable.rectangle_gray_new_dataset);
            defaultCrsText.setVisibility(INVISIBLE);
            heightMessageLayout.setVisibility(INVISIBLE);
            crsView.setVisibility(VISIBLE);
        }
    }

    public void updateViews() {
        updateTabs();
        crsView.refreshViews(false);
    }

    /** Told whether the tabs hold a usable output CRS. */
    public interface ToggleListener {
        void onOutputReady(boolean ready);
    }

    /**
     * Loads a CRS for the tabs behind a progress dialog. The LoadTask it hands out is the target
     * of the loader's callback, which stores the found CRS and dismisses the dialog.
     */
    public static final class TabHandler {
        public final OutputCrsTabsForGcpCollectionCreation owner;

        public TabHandler(OutputCrsTabsForGcpCollectionCreation owner) {
            this.owner = owner;
        }

        public LoadTask startLoad(String message) {
            OutputCrsTabsForGcpCollectionCreation tabs = owner;
            tabs.progressDialog = new ProgressDialog(tabs.activity);
            tabs.progressDialog.setMessage(message);
            tabs.progressDialog.setCancelable(false);
            tabs.progressDialog.show();
            return new LoadTask(this);
        }

        public static final class LoadTask {
            public final TabHandler handler;

            public LoadTask(TabHandler handler) {
                this.handler = handler;
            }
        }
    }
}
