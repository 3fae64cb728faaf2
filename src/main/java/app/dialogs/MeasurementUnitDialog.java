/*
 * Full-screen dialog that lists three axis units and marks the current one through
 * UnitsListAdapter. The caller must set listener after construction and before the first show.
 * onCreate hands the listener's current reference to the adapter once, so reassigning the field
 * later does not reach the adapter. A back button closes the dialog after a 200 ms press effect.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;

import java.util.ArrayList;

import app.geo.AxisUnit;
import app.gcp3.UnitsListAdapter;
import util.WindowUtils;

/**
 * Dialog for selecting a {@link app.geo.AxisUnit} from a list of measurement units.
 */
public class MeasurementUnitDialog extends Dialog implements View.OnClickListener {

    /** Listener for unit selection events. */
    public interface UnitSelectionListener{
        void onLoaded(AxisUnit unit);
    }

    public Activity activity;

    public TextView backButton;
    public RecyclerView unitList;
    public ConstraintLayout rootLayout;
    public AxisUnit selectedUnit;
    /**
     * Read only in onCreate. If it has not been set by then, the adapter receives null.
     */
    public UnitSelectionListener listener;
    public boolean isArbitraryCrs;

    /**
     * Creates a measurement unit dialog.
     *
     * @param activity the hosting activity
     * @param selectedUnit the currently selected unit
     * @param isArbitraryCrs when false, the title asks for the ellipsoidal height unit
     */
    public MeasurementUnitDialog(
            Activity activity,
            AxisUnit selectedUnit,
            boolean isArbitraryCrs){
        super(activity);

        this.activity = activity;
        this.selectedUnit = selectedUnit;
        this.isArbitraryCrs = isArbitraryCrs;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement_unit_search);
        // Hides the system bars as soon as the content view is in place.
        WindowUtils.setImmersive(getWindow().getDecorView(), true);

        backButton = findViewById(R.id.textView_search_measurement_unit_back);
        unitList = findViewById(R.id.recyclerview_search_measurement_unit);
        rootLayout = findViewById(R.id.constraintlayout_select_measurement_unit);

        TextView title = findViewById(R.id.textview_search_measurement_unit_title);
        // For an arbitrary CRS the layout's default title is kept.
        if (!isArbitraryCrs) {
            title.setText(R.string.select_ellipsoidal_height_unit);
        }

        // Dims the button as press feedback and dismisses after 200 ms. No unit is passed to the
        // listener on this path.
        backButton.setOnClickListener(l -> {
            backButton.setAlpha(0.4f);
            new Handler().postDelayed(() -> {
                backButton.setAlpha(1f);
                dismiss();
            }, 200);
        });

        // The offered units and their order are fixed here. The list is rebuilt each time onCreate
        // runs.
        ArrayList<AxisUnit> units = new ArrayList<>();
        units.add(AxisUnit.METER);
        units.add(AxisUnit.FOOT_INTERNATIONAL);
        units.add(AxisUnit.FOOT_SURVEY_US);
        UnitsListAdapter adapter = new UnitsListAdapter(
                activity, units, selectedUnit, listener);
        unitList.setLayoutManager(new LinearLayoutManager(activity));
        unitList.setAdapter(adapter);

    }

    @Override
    public void onWindowFocusChanged(boolean isFocus) {
        super.onWindowFocusChanged(isFocus);
        if (isFocus) {
            // Regaining focus can bring the system bars back, so immersive mode is applied again.
            WindowUtils.setImmersive(getWindow().getDecorView(), true);
        }

    }

    @Override
    public void show() {
        // The window stays non-focusable while it appears so the bars remain hidden. Immersive
        // mode is set, and then focus is allowed again.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowUtils.setImmersive(getWindow().getDecorView(), true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void onClick(View v) {

    }
}
