/*
 * Shows and edits an output coordinate reference selection in the shared CrsPair crsSelection: a
 * horizontal CRS, a vertical CRS, a geoid and a geoid height. Tapping a row opens a
 * CrsSearchDialog whose listener writes the choice back, and typing in the height field parses the
 * value into the selection. Both paths end in refreshViews, which redraws the rows, sets which
 * parts of the geoid area are enabled and reports validity through notifyChangeListener. The
 * startup selection is applied 75 ms after construction, depending on mode, so mode and
 * collectionName have to be assigned by then. It comes from saved settings, collection metadata,
 * the input CS preferences or a WGS 84 default.
 */
package com.gardelio.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.textfield.endicon.ValueCombiner;
import com.gardelio.R;
import app.crs2.CrsCodeArrayMatcher;
import app.crs2.CrsHelper;
import app.crs2.CrsPair;
import app.crs2.EpsgCoordinateReferenceSystem;
import app.crs.CrsLoader;
import app.dialogs.CrsSearchDialog;
import app.textfield.endicon.EndIconUtils;
import ui.DecimalInputFilter;
import app.geo.AxisLabel;
import app.geo.AxisUnit;
import app.geo.CoordinateAxes;
import app.gnss2.ConnectionManager;
import logging.Logger;
import app.gcp2.GcpCollectionMetadata;
import app.minimap.MinimapTouchHandler;
import app.prefs.AppPreferences;
import app.bridges.OutputCrsSearchListener;
import app.bindings.ViewBindings;

import java.text.NumberFormat;

public class OutputCrsView extends ConstraintLayout {

    public TextView verticalTitle;
    public TextView horizontalTitle;
    public TextView geoidTitle;
    public TextView horizontalDescription;
    public TextView verticalDescription;
    public TextView geoidDescription;
    public ImageView horizontalArrow;
    public ImageView verticalArrow;
    public ImageView geoidArrow;
    public ImageView verticalIcon;
    public ImageView horizontalIcon;
    public EditText geoidHeightInput;
    public ConstraintLayout geoidHeightLayout;
    public ImageView geoidIcon;
    public ConstraintLayout horizontalLayout;
    public ConstraintLayout verticalLayout;
    public ConstraintLayout geoidLayout;
    /**
     * Loaded CRS objects matching the selected codes. They stay null until a lookup runs, and also
     * when a code is not in the asset lists. verticalCrs supplies the unit shown in the geoid
     * height hint.
     */
    public EpsgCoordinateReferenceSystem horizontalCrs = null;
    public EpsgCoordinateReferenceSystem verticalCrs = null;
    /**
     * restoreSavedCrs sets this to false when the saved selection has no geoid name. No code here
     * sets it back to true, so later restores in this view enable the height input instead of the
     * geoid list.
     */
    public boolean geoidEnabled = true;
    public Mode mode;
    public AppPreferences preferences = AppPreferences.INSTANCE;
    public Context context;
    /**
     * Current selection read by every method here. restoreSavedCrs and the metadata branch of the
     * startup task replace the whole object; other paths change its fields in place.
     */
    public CrsPair crsSelection = new CrsPair();
    /**
     * Optional receiver of validity updates; while it is null, notifyChangeListener does nothing.
     */
    public ImportExportFragment changeListener;
    /**
     * Last dialog opened by any of the three rows; each open replaces it.
     */
    public CrsSearchDialog crsListDialog;
    public String collectionName;
    public Activity activity;

    public OutputCrsView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.output_crs, this);
        this.context = context;

        // Without attributes, only the layout is inflated. No view is looked up and no listener or
        // startup task is set up, so every view field stays null.
        if (attrs == null) return;

        verticalArrow = findViewById(R.id.imageview_output_cs_vertical_right_arrow);
        horizontalArrow = findViewById(R.id.imageview_output_cs_horiz_right_arrow);
        geoidArrow = findViewById(R.id.imageview_output_cs_geoid_right_arrow);

        horizontalTitle = findViewById(R.id.textView_output_cs_horiz_title);
        verticalTitle = findViewById(R.id.textView_output_cs_vertical_title);
        geoidTitle = findViewById(R.id.textView_output_cs_geoid_title);

        geoidHeightInput = findViewById(R.id.edittext_output_cs_geoid_height);

        horizontalLayout = findViewById(R.id.constraintLayout_output_cs_horiz_cs);
        verticalLayout = findViewById(R.id.constraintLayout_output_cs_vertical_cs);
        geoidLayout = findViewById(R.id.constraintLayout_output_cs_geoid);
        geoidHeightLayout = findViewById(R.id.constraintlayout_output_cs_geoid_height);

        horizontalDescription = findViewById(R.id.textView_output_cs_horiz_description);
        verticalDescription = findViewById(R.id.textView_output_cs_vertical_description);
        geoidDescription = findViewById(R.id.textView_output_cs_geoid_description);

        geoidIcon = findViewById(R.id.imageview_output_cs_geoid_icon);
        verticalIcon = findViewById(R.id.imageview_output_cs_vertical_icon);
        horizontalIcon = findViewById(R.id.imageview_output_cs_horiz_icon);

        TextView separator = findViewById(R.id.textview_output_cs_separator_separator_3);

        // The vertical row starts dimmed and disabled and the geoid area starts disabled;
        // refreshViews enables them once a selection exists.
        verticalArrow.setEnabled(false);
        verticalArrow.setAlpha(0.4f);
        verticalLayout.setAlpha(0.4f);
        verticalLayout.setEnabled(false);

        disableGeoid();

        // The hint starts with an empty unit, and refreshViews(true) replaces it with the unit of
        // the vertical CRS.
        geoidHeightInput.setHint(context.getString(R.string.crs_output_geoid_height_title, ""));

        // Each arrow follows one pattern: it is passed to EndIconUtils with alpha 0.4, and 50 ms
        // later its alpha is restored and the matching list opens, giving brief feedback before
        // the dialog appears.
        horizontalArrow.setOnClickListener(v -> {
            Handler handler = EndIconUtils.createHandlerWithAlpha(horizontalArrow, 0.4f);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    horizontalArrow.setAlpha(1f);

                    openHorizCsList();
                }
            }, 50);
        });

        // A tap anywhere on the row goes through the arrow's click, so the row and the arrow share
        // one code path.
        horizontalLayout.setOnClickListener((v) -> horizontalArrow.performClick());

        verticalArrow.setOnClickListener(v -> {
            Handler handler = EndIconUtils.createHandlerWithAlpha(verticalArrow, 0.4f);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    verticalArrow.setAlpha(1f);

                    openVerticalCsList();
                }
            }, 50);
        });

        verticalLayout.setOnClickListener((v) -> verticalArrow.performClick());

        geoidArrow.setOnClickListener(v -> {
            Handler handler = EndIconUtils.createHandlerWithAlpha(geoidArrow, 0.4f);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    geoidArrow.setAlpha(1f);

                    openGeoidsList();
                }
            }, 50);
        });

        geoidLayout.setOnClickListener((v) -> geoidArrow.performClick());

        geoidHeightInput.setFilters(new InputFilter[]{new DecimalInputFilter(3)});
        geoidHeightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Normalizes the text before parsing. Empty text or a lone '-' clears the height, and
            // '.5' becomes '0.5'. '+2.5' becomes '2.5', while a lone '+' clears the height and
            // returns early. '-.5' becomes '-0.5'. Text that still fails to parse leaves the
            // height null.
            @Override
            public void afterTextChanged(Editable s) {
                CrsPair sel = crsSelection;
                String input = s.toString();
                Float geoidHeight = null;
                if (!input.equals("") && !input.equals("-")) {
                    // Auto prepend a 0 if missing
                    if (input.startsWith(".")) {
                        input = "0" + input;
                    }
                    if (input.startsWith("+")) {
                        if (input.length() > 1)
                            input = input.substring(1);
                        else {
                            sel.geoidHeight = null;
                            refreshViews(false);
                            return;
                        }
                    }
                    // Insert a zero after '-'
                    if (input.length() > 1 && input.startsWith("-.")) {
                        input = "-0" + input.substring(1);
                    }
                    try {
                        geoidHeight = ViewBindings.parseFloat(input);
                    } catch (NumberFormatException ignored) {
                    }
                }
                sel.geoidHeight = geoidHeight;
                // refreshViews(false) leaves the field's text untouched, so this update does not
                // re-enter the watcher.
                refreshViews(false);
            }
        });

        // Runs the startup selection after 75 ms instead of in the constructor, giving the owner
        // time to assign mode, collectionName and the other public fields. The switch reads mode,
        // so a null mode here throws.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (mode) {
                    case IMPORTING_GLOBAL_POINT:
                        // Uses the collection's stored output CRS when it names a vertical CRS,
                        // otherwise the default. The height field is only rewritten when the
                        // metadata holds a geoid height.
                        GcpCollectionMetadata metadata = new GcpCollectionMetadata(context, collectionName);
                        CrsPair initCrsSelection = metadata.getOutputCoordinateSystem();
                        if (initCrsSelection.verticalName == null)
                            setDefaultCrs();
                        else
                            crsSelection = metadata.getOutputCoordinateSystem();
                        refreshViews(metadata.getGeoidHeight() == null ? false : true);
                        break;
                    case UPLOADING_RTK_PROJECT_TO_CLOUD:
                        // When the auto-detected CS option is set, no selection is applied here.
                        boolean isAutoDetectedSelected = preferences.getBooleanPref(AppPreferences.isCsAutoDetectedSelected, context);
                        if (!isAutoDetectedSelected) {
                            restoreSavedCrs();
                        }
                        break;
                    case CREATING_GCP_COLLECTION:
                        // Saved settings with a horizontal name win. Otherwise the preferred input
                        // CS is used while ConnectionManager reports a connection, and the WGS 84
                        // default when it does not.
                        CrsPair cs = CrsHelper.loadOutputCrsSettings(Mode.CREATING_GCP_COLLECTION, context);
                        if (cs.horizontalName != null) {
                            restoreSavedCrs();
                        } else if (ConnectionManager.instance.isConnected) {
                            setPreferredCrs();
                        } else {
                            setDefaultCrs();
                        }
                        break;
                    case MEASURING_GCP:
                        if (ConnectionManager.instance.isConnected) {
                            setPreferredCrs();
                        } else {
                            setDefaultCrs();
                        }
                        break;
                }
            }
        }, 75);

    }

    /**
     * Opens the horizontal CRS search, with the choice handed back through a MinimapTouchHandler
     * built on this view. The back key and outside taps cannot close the dialog. It is resized for
     * the current orientation only after show.
     */
    private void openHorizCsList() {
        Logger.instance.log("OpenHorizCsList from OutputCrsView", new Object[0]);

        GcpCollectionMetadata metadata = new GcpCollectionMetadata(context, collectionName);

        crsListDialog = new CrsSearchDialog(activity, CrsSearchDialog.SearchMode.HORIZONTAL_CS, mode, metadata.isJalneRa());
        crsListDialog.selectionListener = new MinimapTouchHandler(this);
        crsListDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        crsListDialog.setCancelable(false);
        crsListDialog.setCanceledOnTouchOutside(false);
        crsListDialog.show();
        crsListDialog.resizeForOrientation(context.getResources().getConfiguration().orientation);
    }

    public void enableVerticalViews() {
        verticalLayout.setEnabled(true);
        verticalLayout.setAlpha(1f);
        verticalDescription.setEnabled(true);
        verticalDescription.setAlpha(1f);
        verticalTitle.setEnabled(true);
        verticalTitle.setAlpha(1f);
        verticalArrow.setEnabled(true);
        verticalArrow.setAlpha(1f);
        verticalIcon.setEnabled(true);
        verticalIcon.setAlpha(1f);
    }

    /**
     * Opens the vertical CRS search with the current horizontal CRS as pendingCrs. A choice sets
     * verticalCrs and writes the vertical name and code into the existing selection before the
     * views refresh.
     */
    public void openVerticalCsList() {

        Logger.instance.log("OpenVerticalCsList from OutputCrsView", new Object[0]);
        GcpCollectionMetadata metadata = new GcpCollectionMetadata(context, collectionName);

        crsListDialog = new CrsSearchDialog(activity, CrsSearchDialog.SearchMode.VERTICAL_CS, mode, metadata.isJalneRa());

        crsListDialog.pendingCrs = horizontalCrs;
        crsListDialog.selectionListener = crs -> {
            // The chosen vertical CRS replaces the selected one.
            verticalCrs = crs;
            crsSelection.verticalName = crs.name;
            crsSelection.verticalEpsg = crs.code;
            refreshViews(false);
            notifyChangeListener();
        };
        crsListDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        crsListDialog.setCancelable(false);
        crsListDialog.setCanceledOnTouchOutside(false);
        crsListDialog.show();
        crsListDialog.resizeForOrientation(context.getResources().getConfiguration().orientation);
    }

    /**
     * Opens the geoid search with the vertical CRS of the current code preselected.
     * crsSelection.verticalEpsg is unboxed for the lookup, so it must be set before this runs.
     * Results come back through an OutputCrsSearchListener built on this view.
     */
    public void openGeoidsList() {

        Logger.instance.log("OpenGeoidsList from OutputCrsView", new Object[0]);
        GcpCollectionMetadata metadata = new GcpCollectionMetadata(context, collectionName);

        crsListDialog = new CrsSearchDialog(activity, CrsSearchDialog.SearchMode.GEOID, mode, metadata.isJalneRa());

        EpsgCoordinateReferenceSystem defaultVerticalCrs = lookupVerticalCrs(crsSelection.verticalEpsg);
        crsListDialog.selectedCrs = defaultVerticalCrs;
        crsListDialog.searchListener = new OutputCrsSearchListener(this);
        crsListDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        crsListDialog.setCancelable(false);
        crsListDialog.setCanceledOnTouchOutside(false);
        crsListDialog.show();
        crsListDialog.resizeForOrientation(context.getResources().getConfiguration().orientation);
    }

    /**
     * Searches the geographic CRS assets first and the projected ones only when that finds
     * nothing. The matcher writes its hit into the one-element array, which is read after each
     * load, and the second pass gets a fresh array and matcher. Returns null when the code is in
     * neither set.
     */
    public EpsgCoordinateReferenceSystem lookupHorizontalCrs(int epsgCode) {
        AssetManager assetManager = context.getAssets();

        // Try first with geographic, if not successful, with projected
        EpsgCoordinateReferenceSystem[] crsFileResult = new EpsgCoordinateReferenceSystem[]{null};
        CrsCodeArrayMatcher crsCodeArrayMatcher = new CrsCodeArrayMatcher(epsgCode, crsFileResult);
        CrsLoader.loadCrs(assetManager, CrsLoader.CrsType.GEOGRAPHIC_CRS, crsCodeArrayMatcher, ValueCombiner.FIRST);
        EpsgCoordinateReferenceSystem crs = crsFileResult[0];

        if (crs == null) {
            crsFileResult = new EpsgCoordinateReferenceSystem[]{null};
            crsCodeArrayMatcher = new CrsCodeArrayMatcher(epsgCode, crsFileResult);
            CrsLoader.loadCrs(assetManager, CrsLoader.CrsType.PROJECTED_CRS, crsCodeArrayMatcher, ValueCombiner.FIRST);
            crs = crsFileResult[0];
        }

        return crs;
    }

    /**
     * Uses the same one-element result slot as lookupHorizontalCrs, but searches only the vertical
     * CRS assets; returns null when the code is absent.
     */
    public EpsgCoordinateReferenceSystem lookupVerticalCrs(int epsgCode) {
        AssetManager assetManager = context.getAssets();
        EpsgCoordinateReferenceSystem[] crsFileResult = new EpsgCoordinateReferenceSystem[]{null};
        CrsCodeArrayMatcher crsCodeArrayMatcher = new CrsCodeArrayMatcher(epsgCode, crsFileResult);
        CrsLoader.loadCrs(assetManager, CrsLoader.CrsType.VERTICAL_CRS, crsCodeArrayMatcher, ValueCombiner.FIRST);
        return crsFileResult[0];
    }

    /**
     * Saves the selection for the current mode on every read. refreshViews(true) compares against
     * these saved settings to decide whether to clear the geoid height, so each call here also
     * moves that baseline.
     */
    public CrsPair getCrsSelection() {
        CrsHelper.saveOutputCrsSettings(crsSelection, mode, context);
        return crsSelection;
    }

    public void refreshViews(boolean updateGeoidHeight) {
        CrsPair sel = crsSelection;

        // With no horizontal code, the title reads None and the icon keeps whatever it showed
        // before.
        Integer horizontalEpsg = sel.horizontalEpsg;
        if (horizontalEpsg != null) {
            // Horizontal
            horizontalTitle.setText(context.getString(R.string.crs_name_and_epsg, sel.horizontalName, sel.horizontalEpsg));
            horizontalDescription.setText(R.string.crs_output_horizontal_title);
            if (sel.isEpsgAvailable(context)) {
                horizontalIcon.setImageResource(R.drawable.geographic_crs_icon);
            } else {
                horizontalIcon.setImageResource(R.drawable.ic_horiz_cs);
            }
        } else {
            horizontalTitle.setText("None");
            horizontalDescription.setText(R.string.crs_output_select_horizontal);
        }

        // Vertical
        if (crsSelection.verticalName != null && crsSelection.verticalName.equals("Ellipsoidal height")) {
            verticalTitle.setText(crsSelection.verticalName);
            crsSelection.geoidName = null;
            enableVerticalViews();
            disableGeoid();
        } else {
            // Any other vertical code enables the vertical row and leaves the geoid area as the
            // last of enableGeoid, enableHeightInput or disableGeoid set it. With no vertical
            // code, the geoid area is disabled.
            if (crsSelection.verticalEpsg != null) {
                enableVerticalViews();
                verticalTitle.setText(context.getString(R.string.crs_name_and_epsg, crsSelection.verticalName, crsSelection.verticalEpsg));
                verticalDescription.setText(R.string.crs_output_vertical_title);
            } else {
                verticalTitle.setText("None");
                verticalDescription.setText(R.string.crs_output_select_vertical);
                disableGeoid();
            }
        }
        // Geoid
        if (sel.geoidName == null) {
            geoidDescription.setText(R.string.crs_output_select_geoid);
            geoidTitle.setText("None");
        } else {
            geoidTitle.setText(sel.geoidName);
            geoidDescription.setText(R.string.crs_output_geoid);
        }

        // Geoid height
        if (updateGeoidHeight) {
            // The axes object is empty and only turns an AxisUnit into its symbol. When there is
            // no vertical CRS with axes, the UNKNOWN unit is shown.
            CoordinateAxes axes = new CoordinateAxes(new AxisLabel[0], new AxisUnit[0]);
            // We should have a vertical crs in verticalCrs only when a value is selected
            String unitSymbol;
            if (verticalCrs != null && verticalCrs.axes.size() > 0) {
                unitSymbol = "[" + axes.unitSymbol(verticalCrs.axes.get(0).unit) + "]";
            } else {
                unitSymbol = "[" + axes.unitSymbol(AxisUnit.UNKNOWN) + "]";
            }
            geoidHeightInput.setHint(context.getString(R.string.crs_output_geoid_height_title, unitSymbol));
            // A vertical code that differs from the saved one drops the height. For example, with
            // 1000 saved and 2000 selected, the height is cleared and the field emptied.
            int persistedVerticalEpsg = CrsHelper.loadOutputCrsSettings(mode, context).verticalEpsg;
            // Check whether the new vertical CRS differs from previous one
            if (sel.verticalEpsg != null && persistedVerticalEpsg != sel.verticalEpsg) {
                sel.geoidHeight = null;
            }
            if (sel.geoidHeight == null) {
                geoidHeightInput.setText("");
            } else {
                // Uses the default locale, no grouping and at most three fraction digits, so
                // 1234.56789 shows as 1234.568 where '.' is the decimal separator.
                NumberFormat nf = NumberFormat.getInstance();
                nf.setGroupingUsed(false);
                nf.setMaximumFractionDigits(3);
                String geoidHeightString = nf.format(sel.geoidHeight);
                geoidHeightInput.setText(geoidHeightString);
            }
        }

        // A red border marks an enabled height field that is empty or holds only '-', the same two
        // inputs the watcher maps to no height.
        if (geoidHeightLayout.isEnabled() && (geoidHeightInput.getText().toString().equals("") || geoidHeightInput.getText().toString().equals("-"))) {
            geoidHeightLayout.setBackgroundResource(R.drawable.round_corners_black_button_gps_red_border);
        } else {
            geoidHeightLayout.setBackgroundResource(R.drawable.round_corners_black_button_gps);
        }

        notifyChangeListener();
    }

    /**
     * The selection is valid when it has horizontal and vertical codes plus a geoid name or a
     * geoid height. 'Ellipsoidal height' as vertical name is valid on its own, even with no
     * horizontal code, so the default selection is valid without geoid data.
     */
    public void notifyChangeListener() {
        if (changeListener != null) {
            boolean hasGeoidInfo = crsSelection.geoidName != null || crsSelection.geoidHeight != null;
            boolean isValid;
            isValid = crsSelection.horizontalEpsg != null
                    && crsSelection.verticalEpsg != null
                    && hasGeoidInfo;
            // Check for ellipsoidal height as vertical coordinate as an exception
            isValid = isValid || (crsSelection.verticalName != null &&
                    crsSelection.verticalName.equals("Ellipsoidal height"));
            changeListener.onChanged(isValid, crsSelection);
        }
    }

    /**
     * Adopts the settings saved for this mode only when they name a vertical CRS; otherwise it
     * falls back to setPreferredCrs. The saved horizontal and vertical codes are unboxed for the
     * lookups. A saved geoid name enables the geoid list, and none enables the height input.
     * refreshViews(true) runs last and turns the geoid area off again when the saved vertical is
     * 'Ellipsoidal height'.
     */
    public void restoreSavedCrs() {
        CrsPair savedSelection = CrsHelper.loadOutputCrsSettings(mode, context);
        if (savedSelection.verticalName != null) {
            crsSelection = savedSelection;

            horizontalCrs = lookupHorizontalCrs(crsSelection.horizontalEpsg);
            verticalCrs = lookupVerticalCrs(crsSelection.verticalEpsg);
            if (crsSelection.geoidName == null) geoidEnabled = false;
            if (geoidEnabled) {
                enableGeoid();
            } else {
                enableHeightInput();
            }
            refreshViews(true);
        } else {
            setPreferredCrs();
        }
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    /**
     * Sets WGS 84 (code 4326) horizontally and ellipsoidal height vertically, with -1 as its
     * vertical code. refreshViews(false) leaves the height field and its unit hint as they were.
     */
    public void setDefaultCrs() {
        crsSelection.horizontalName = "WGS 84";
        crsSelection.horizontalEpsg = 4326;
        crsSelection.verticalName = "Ellipsoidal height";
        crsSelection.verticalEpsg = -1;
        crsSelection.geoidName = null;
        horizontalCrs = lookupHorizontalCrs(4326);
        verticalCrs = lookupVerticalCrs(-1);
        crsSelection.geoidHeight = null;
        refreshViews(false);
    }

    /**
     * Works like setDefaultCrs, except the horizontal name and code come from the input CS
     * preferences and the height field and hint are refreshed.
     */
    public void setPreferredCrs() {
        crsSelection.horizontalName = preferences.getStringPref(AppPreferences.inputCsName, context);
        crsSelection.horizontalEpsg = preferences.getIntPref(AppPreferences.inputCsCode, context);
        crsSelection.verticalName = "Ellipsoidal height";
        crsSelection.verticalEpsg = -1;
        crsSelection.geoidName = null;
        horizontalCrs = lookupHorizontalCrs(preferences.getIntPref(AppPreferences.inputCsCode, context));
        verticalCrs = lookupVerticalCrs(-1);
        crsSelection.geoidHeight = null;
        refreshViews(true);
    }

    /**
     * Dims both rows to 0.5 and disables them; the geoid area is disabled at its own 0.4.
     */
    public void disableAllViews() {
        disableGeoid();
        verticalLayout.setAlpha(0.5f);
        verticalDescription.setAlpha(0.5f);
        verticalTitle.setAlpha(0.5f);
        verticalArrow.setAlpha(0.5f);
        verticalIcon.setAlpha(0.5f);
        verticalLayout.setEnabled(false);
        verticalDescription.setEnabled(false);
        verticalTitle.setEnabled(false);
        verticalArrow.setEnabled(false);
        verticalIcon.setEnabled(false);
        horizontalLayout.setAlpha(0.5f);
        horizontalDescription.setAlpha(0.5f);
        horizontalTitle.setAlpha(0.5f);
        horizontalArrow.setAlpha(0.5f);
        horizontalIcon.setAlpha(0.5f);
        horizontalLayout.setEnabled(false);
        horizontalDescription.setEnabled(false);
        horizontalTitle.setEnabled(false);
        horizontalArrow.setEnabled(false);
        horizontalIcon.setEnabled(false);
    }

    /**
     * disableGeoid, enableHeightInput and enableGeoid set the three states of the geoid area: all
     * off, only the height input on, or only the geoid list on. Each one writes the same set of
     * geoid views, so the result never depends on the state before.
     */
    public void disableGeoid() {
        this.geoidArrow.setEnabled(false);
        this.geoidIcon.setAlpha(0.4f);
        this.geoidTitle.setAlpha(0.4f);
        this.geoidArrow.setAlpha(0.4f);
        this.geoidDescription.setAlpha(0.4f);
        this.geoidLayout.setEnabled(false);
        this.geoidHeightLayout.setEnabled(false);
        this.geoidHeightLayout.setAlpha(0.4f);
        this.geoidHeightInput.setAlpha(0.4f);
        this.geoidHeightInput.setEnabled(false);
    }

    public void enableHeightInput() {
        this.geoidArrow.setEnabled(false);
        this.geoidIcon.setAlpha(0.4f);
        this.geoidTitle.setAlpha(0.4f);
        this.geoidArrow.setAlpha(0.4f);
        this.geoidDescription.setAlpha(0.4f);
        this.geoidLayout.setEnabled(false);
        this.geoidHeightLayout.setEnabled(true);
        this.geoidHeightLayout.setAlpha(1f);
        this.geoidHeightInput.setAlpha(1f);
        this.geoidHeightInput.setEnabled(true);
    }

    public void enableGeoid() {
        this.geoidArrow.setEnabled(true);
        this.geoidIcon.setAlpha(1f);
        this.geoidTitle.setAlpha(1f);
        this.geoidArrow.setAlpha(1f);
        this.geoidDescription.setAlpha(1f);
        this.geoidLayout.setEnabled(true);
        this.geoidHeightLayout.setEnabled(false);
        this.geoidHeightLayout.setAlpha(0.4f);
        this.geoidHeightInput.setAlpha(0.4f);
        this.geoidHeightInput.setEnabled(false);
    }

    /**
     * Context the view is shown in. It picks the startup selection and keys the saved settings.
     */
    public enum Mode {
        UPLOADING_RTK_PROJECT_TO_CLOUD,
        CREATING_GCP_COLLECTION,
        MEASURING_GCP,
        IMPORTING_GLOBAL_POINT
    }

    /**
     * Receives the validity flag and the current selection after every refresh and every vertical
     * choice.
     */
    public interface ImportExportFragment {
        void onChanged(boolean isValid, CrsPair crsSelection);
    }

}
