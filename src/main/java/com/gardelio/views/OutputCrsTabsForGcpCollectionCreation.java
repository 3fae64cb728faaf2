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
 * embedded OutputCrsView. The tab listeners are the $a and $b classes; both set I and then call
 * p(). Readiness, and with it the choice, is reported to callbacks.
 */
public class OutputCrsTabsForGcpCollectionCreation extends ConstraintLayout {

    public Context context;
    /** Host activity, set by setActivity. */
    public Activity q;
    /** Site localization tab (default CRS). */
    public Button r;
    /** Coordinate system tab (chosen CRS). */
    public Button s;
    public TextView defaultCrsText;
    public ConstraintLayout heightMessageLayout;
    public OutputCrsView crsView;

    /**
     * True while the site localization tab (with the default CRS) is selected; a new collection
     * starts on the coordinate system tab.
     */
    public boolean I = false;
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

        r = findViewById(R.id.button_output_cs_auto_detected);
        s = findViewById(R.id.button_output_cs_manual);
        defaultCrsText = findViewById(R.id.textView_output_cs_auto_detected);
        heightMessageLayout = findViewById(R.id.constraintLayout_output_cs_activity_vertical_height_message);
        crsView = findViewById(R.id.constraintlayout_main_output_crs);

        r.setOnClickListener(new OutputCrsTabsForGcpCollectionCreation$a(this));
        s.setOnClickListener(new OutputCrsTabsForGcpCollectionCreation$b(this));
    }

    /**
     * Passes the activity to the embedded CRS view in GCP-collection mode. Must run before
     * initTabs.
     */
    public void setActivity(Activity activity) {
        q = activity;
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
                p();
            }
        };
        crsView.notifyChangeListener();
        p();
        updateTabs();
    }

    /**
     * Applies the selected tab: the default tab leaves outputCrs to be built at creation, the
     * other tab takes the CRS view's selection. Then reports readiness.
     */
    public void p() {
        useDefaultCrs = I;
        if (!I) {
            outputCrs = crsSelection;
        }
        validateSelection();
    }

    /** Takes a confirmed selection from the CRS view, then reports readiness. */
    public void refreshSelection() {
        crsSelection = crsView.getCrsSelection();
        p();
    }

    /** The default tab is always ready; the chosen tab only with a valid CRS selection. */
    public void validateSelection() {
        if (callbacks != null) {
            callbacks.onOutputReady(I || crsSelectionValid);
        }
    }

    /** Shows the selected tab: highlights its button and shows the CRS view only for the chosen tab. */
    public void updateTabs() {
        if (I) {
            r.setBackgroundResource(R.drawable.rectangle_blue);
            s.setBackgroundResource(R.drawable.rectangle_gray);
            defaultCrsText.setVisibility(VISIBLE);
            heightMessageLayout.setVisibility(VISIBLE);
            crsView.setVisibility(INVISIBLE);
        } else {
            s.setBackgroundResource(R.drawable.rectangle_blue_assign_to);
            r.setBackgroundResource(R.drawable.rectangle_gray_new_dataset);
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
        public final OutputCrsTabsForGcpCollectionCreation this$0;

        public TabHandler(OutputCrsTabsForGcpCollectionCreation this$0) {
            this.this$0 = this$0;
        }

        public LoadTask startLoad(String message) {
            OutputCrsTabsForGcpCollectionCreation tabs = this$0;
            tabs.progressDialog = new ProgressDialog(tabs.q);
            tabs.progressDialog.setMessage(message);
            tabs.progressDialog.setCancelable(false);
            tabs.progressDialog.show();
            return new LoadTask(this);
        }

        public static final class LoadTask {
            public final TabHandler this$1;

            public LoadTask(TabHandler this$1) {
                this.this$1 = this$1;
            }
        }
    }
}
