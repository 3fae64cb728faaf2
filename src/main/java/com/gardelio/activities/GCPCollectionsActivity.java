/*
 * Shows the saved GCP collections as a list with a plural count and a map, and opens a dialog for
 * creating a new collection. In landscape the list and map sit side by side on either side of a
 * guideline; in portrait a tab bar picks one of them. onResume points the shared ConnectionManager
 * at this activity, reloads and sorts the collections, refreshes the list and then reapplies the
 * orientation layout. That order matters because refreshList and onConfigurationChanged both read
 * collections.size(). onDestroy clears the manager's context only if it still refers to this
 * activity.
 */
package com.gardelio.activities;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ListenerAdapter2;
import app.gcp3.GcpManagementAdapter;

import com.gardelio.R;
import com.gardelio.views.buttons.ActionButton;
import com.gardelio.views.gcp.GcpTab;
import com.gardelio.views.globalMaps.GlobalMap;

import analytics.AppStatus;
import analytics.MixpanelEvents;

import app.actions.TaskCallback;
import app.common.EventTracker;
import app.callbacks.FieldExtractor;
import app.callbacks.GcpTabListener;
import app.callbacks.ZipShareTask;
import app.dialogs.AddGcpCollectionDialog;
import app.gcp2.GcpCollection;
import app.gcp4.GcpFiles;
import app.gnss2.ConnectionManager;
import app.misc.BaseActivity;
import app.prefs.AppPreferences;

import display.DisplayUtils;
import util.WindowUtils;
import logging.Logger;
import ui.PressFadeListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GCPCollectionsActivity extends BaseActivity {

    /**
     * Null until the first loadCollections call in onResume; refreshList and
     * onConfigurationChanged call size() on it directly, while setListVisible also accepts null.
     */
    public ArrayList<GcpCollection> collections;
    public RecyclerView recyclerView;
    public ImageView backButton;
    public TextView countText;
    public GcpTab gcpTab;
    public ConstraintLayout listLayout;
    public ConstraintLayout noGcpLayout;
    public ConstraintLayout mapLayout;
    public ActionButton mapButton;
    public ActionButton listButton;
    public Guideline middleGuideline;
    public Toolbar toolbar;
    public ProgressBar progressBar;
    /**
     * Set by showCreateDialog; once non-null, onConfigurationChanged resizes it for each new
     * orientation.
     */
    public AddGcpCollectionDialog dialog;
    public final static int DEFAULT_VALUE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gcp_collection);

        WindowUtils.applyWindowInsets(this.getWindow().getDecorView(), true);

        backButton = findViewById(R.id.imageview_gcp_managment_back);
        countText = findViewById(R.id.textview_gcp_management_nb_collection);
        gcpTab = findViewById(R.id.gcptab_gcp_management);
        listLayout = findViewById(R.id.constraintLayout_gcp_management_list);
        noGcpLayout = findViewById(R.id.constraintlayout_gcp_management_no_gcp);
        mapLayout = findViewById(R.id.constraintlayout_gcp_management_map);
        mapButton = findViewById(R.id.gcpbutton_gcp_management);
        listButton = findViewById(R.id.gcpbutton_gcp_management_list);
        recyclerView = findViewById(R.id.recyclerview_gcp_management);
        // The map is a fragment rather than a view, so it is found through the support fragment
        // manager before it is set to follow the location.
        GlobalMap map = (GlobalMap) (getSupportFragmentManager().findFragmentById(R.id.map_gcp_management));
        map.setFollowLocation(true);
        middleGuideline = findViewById(R.id.guideline_gcp_management_middle);
        toolbar = findViewById(R.id.toolbar_gcp_management);
        progressBar = findViewById(R.id.progressbar_gcp_management);

        // With splitting off, a multi-touch gesture is not split between two rows, so two rows
        // cannot react to one gesture at once.
        recyclerView.setMotionEventSplittingEnabled(false);

        backButton.setOnTouchListener(new PressFadeListener(() -> onBackPressed()));
        // The map button runs a ZipShareTask built with this activity and 1, while the list button
        // opens the creation dialog.
        mapButton.setOnTouchListener(new PressFadeListener(new ZipShareTask(this, 1)));
        listButton.setOnTouchListener(new PressFadeListener(() -> showCreateDialog()));
        gcpTab.setOnTabTouch(new GcpTabListener(this));

    }

    /**
     * Shows either the list or the empty-state layout, sets the count text and installs a new
     * adapter after a short delay. When there are no collections it also moves the list button
     * below the empty-state layout. It needs collections to be loaded first.
     */
    public void refreshList() {
        int nb = collections.size();
        if (nb != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noGcpLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noGcpLayout.setVisibility(View.VISIBLE);
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            positionListButtonBottom(displayMetrics);
        }
        // The count is passed twice, once to pick the plural form and once as the format argument,
        // so nb = 1 picks the singular text and fills in 1.
        String countString = getResources().getQuantityString(R.plurals.gcp_collection_count, nb, nb);
        countText.setText(countString);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // Posted on the looper of the calling thread, which is the main thread from onResume, and
        // runs 100 ms after the layout changes above.
        // The list adapter: a tapped collection opens it, a rename or delete reloads the list, and
        // the progress bar shows until the point counts are read (true means loaded).
        new Handler().postDelayed(() -> recyclerView.setAdapter(new GcpManagementAdapter(this, collections,
                GcpManagementAdapter.GcpListMode.ALL_GCP, new ListenerAdapter2(this),
                (status, name) -> {
                    // The list is reloaded before it is refreshed because refreshList reads
                    // collections; the other order would show the stale list after a rename or
                    // delete.
                    loadCollections();
                    refreshList();
                },
                loaded -> progressBar.setVisibility(loaded ? View.GONE : View.VISIBLE))), 100);
    }

    /**
     * Layout for the empty state. It shows the list button and hides the map button (INVISIBLE
     * keeps its space), then drops the parent-bottom constraint. It centres the button under the
     * empty-state layout with a 16 dp bottom margin, converted with the given metrics, so a
     * density of 2.0 gives 32 px.
     */
    public void positionListButtonBottom(DisplayMetrics displayMetrics) {
        listButton.setVisibility(View.VISIBLE);
        mapButton.setVisibility(View.INVISIBLE);
        ConstraintLayout.LayoutParams listParams = (ConstraintLayout.LayoutParams) listButton.getLayoutParams();
        listParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        listParams.startToStart = noGcpLayout.getId();
        listParams.endToEnd = noGcpLayout.getId();
        listParams.topToBottom = noGcpLayout.getId();
        listParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, displayMetrics);
        listButton.setLayoutParams(listParams);
    }

    /**
     * Layout used in portrait when collections exist. It pins the list button to the bottom of the
     * parent, centred, and clears the anchor under the empty-state layout that
     * positionListButtonBottom sets. The 32 dp margin becomes 96 px at a density of 3.0. It leaves
     * visibility to the caller.
     */
    public void positionListButtonFull(DisplayMetrics displayMetrics) {
        ConstraintLayout.LayoutParams listParams = (ConstraintLayout.LayoutParams) listButton.getLayoutParams();
        listParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        listParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        listParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        listParams.topToBottom = ConstraintLayout.LayoutParams.UNSET;
        listParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, displayMetrics);
        listButton.setLayoutParams(listParams);
    }

    /**
     * Logs the creation event and starts a timer on a new MixpanelEvents. It then shows the dialog
     * and hands the tracker and timer to the TaskCallback that becomes the dialog's listener.
     */
    public void showCreateDialog() {
        EventTracker tracker = new EventTracker();
        tracker.trackEvent(this, EventTracker.TrackedEvent.GCP_COLLECTION_CREATION);
        MixpanelEvents events = new MixpanelEvents();
        events.startTimer();

        dialog = new AddGcpCollectionDialog(this);
        // A transparent window background lets only the dialog's own layout be seen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        // Back and outside taps cannot dismiss the dialog, so it closes only through its own
        // controls.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TaskCallback listener = new TaskCallback(this, tracker, events);
        dialog.listener = listener;
        // The width mode follows the orientation at opening time; later rotations are handled in
        // onConfigurationChanged.
        dialog.applyWidthMode(GCPCollectionsActivity.this.getResources().getConfiguration().orientation);
    }

    /**
     * When visible is true, it shows the empty-state layout if there are no collections (null
     * counts as none) and otherwise the list, but it never hides the other one. When visible is
     * false, it hides both.
     */
    public void setListVisible(boolean visible) {
        if (visible) {
            if(collections == null || collections.size() == 0) {
                noGcpLayout.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            noGcpLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Calling onConfigurationChanged by hand applies the layout for the current orientation using
     * the collection count that was just loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        ConnectionManager connectionManager = ConnectionManager.instance;
        connectionManager.connectionStatus = AppStatus.OTHER;
        connectionManager.context = this;
        WindowUtils.applyWindowInsets(getWindow().getDecorView(), true);
        loadCollections();
        refreshList();
        onConfigurationChanged(getResources().getConfiguration());
    }

    /**
     * Replaces collections with a new list from storage and logs its size. It sorts ascending by
     * the ID extractor and then reverses, giving descending order: IDs 3, 1, 2 become 3, 2, 1.
     */
    public void loadCollections() {
        collections = GcpFiles.listCollections(this);
        Logger.instance.log("GCP collection number: " + collections.size());
        collections.sort(Comparator.comparing(FieldExtractor.ID_EXTRACTOR));
        Collections.reverse(collections);
    }

    /**
     * Rebuilds the constraints for the orientation. Landscape hides the tab bar and places the
     * list left of the middle guideline and the map right of it, under the toolbar. Portrait
     * restores the tab bar and places both panes under it. The list-button placement depends on
     * collections.size(), so collections must already be loaded.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // landscape : map and list shown at same time
            gcpTab.setVisibility(View.GONE);
            mapLayout.setVisibility(View.VISIBLE);
            setListVisible(true);
            Display display = this.getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = DisplayUtils.getMetrics(display);
            mapButton.setVisibility(View.VISIBLE);
            // When collections exist in landscape, the list button is removed and the list extends
            // down to the parent bottom.
            if (collections.size() != 0) {
                listButton.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams listParams = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
                listParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                recyclerView.setLayoutParams(listParams);
            } else {
                // This also makes the map button INVISIBLE again, overriding the VISIBLE set just
                // above.
                positionListButtonBottom(displayMetrics);
            }
            ConstraintLayout.LayoutParams mapParams = (ConstraintLayout.LayoutParams) mapLayout.getLayoutParams();
            mapParams.startToStart = middleGuideline.getId();
            mapParams.topToBottom = toolbar.getId();
            // No gap under the toolbar in landscape; portrait uses an 8 dp gap under the tab bar
            // instead.
            mapParams.topMargin = 0;
            mapLayout.setLayoutParams(mapParams);

            ConstraintLayout.LayoutParams listParamsList = (ConstraintLayout.LayoutParams) listLayout.getLayoutParams();
            listParamsList.endToEnd = middleGuideline.getId();
            listParamsList.topToBottom = countText.getId();
            listLayout.setLayoutParams(listParamsList);

            ConstraintLayout.LayoutParams listParams = (ConstraintLayout.LayoutParams) countText.getLayoutParams();
            // Drops the count text's bottom link to the tab bar, which portrait sets and which is
            // GONE in landscape.
            listParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            countText.setLayoutParams(listParams);
        } else {
            // portrait
            if (gcpTab.listSelected) { // list is shown
                mapLayout.setVisibility(View.GONE);
            } else { // map is shown
               setListVisible(false);
            }

            Display display = this.getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = DisplayUtils.getMetrics(display);
            // In portrait the list button is always shown and the map button hidden, because
            // positionListButtonFull does not set visibility.
            listButton.setVisibility(View.VISIBLE);
            mapButton.setVisibility(View.INVISIBLE);
            if (collections.size() != 0) {
                positionListButtonFull(displayMetrics);
            } else {
                positionListButtonBottom(displayMetrics);
            }
            ConstraintLayout.LayoutParams mapParams = (ConstraintLayout.LayoutParams) mapLayout.getLayoutParams();
            mapParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            mapParams.topToBottom = gcpTab.getId();
            mapParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, displayMetrics);
            mapLayout.setLayoutParams(mapParams);

            gcpTab.setVisibility(View.VISIBLE);

            ConstraintLayout.LayoutParams listParamsList = (ConstraintLayout.LayoutParams) listLayout.getLayoutParams();
            listParamsList.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            listParamsList.topToBottom = gcpTab.getId();
            listLayout.setLayoutParams(listParamsList);

            ConstraintLayout.LayoutParams listParams = (ConstraintLayout.LayoutParams) countText.getLayoutParams();
            listParams.bottomToBottom = gcpTab.getId();
            countText.setLayoutParams(listParams);
        }
        // Any dialog created earlier is resized for the new orientation.
        if (dialog != null) {
            dialog.applyWidthMode(GCPCollectionsActivity.this.getResources().getConfiguration().orientation);
        }



    }

    @Override
    public void onDestroy() {
        ConnectionManager connectionManager = ConnectionManager.instance;
        // The context is cleared only while it still refers to this activity, so another activity
        // that set itself as context later keeps it.
        if (connectionManager.context == this) {
            connectionManager.context = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        AppPreferences appPreferences = AppPreferences.instance;
        // Writes an empty string under the crashDetection key before leaving.
        appPreferences.putString(AppPreferences.crashDetection, "", this);
        getOnBackPressedDispatcher().onBackPressed();
        // Finishes the activity and also removes its task from the recent-tasks list.
        finishAndRemoveTask();
    }
}
