/*
 * A dialog that lets the user pick an axes orientation from a RecyclerView list filled by
 * UnitListAdapter. The current choice and the selector are handed to the adapter when the dialog
 * is created. The back button fades and then dismisses the dialog after 200 ms.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;

import java.util.ArrayList;

import app.gcp3.UnitListAdapter;
import util.WindowUtils;

public class AxesOrientationDialog extends Dialog implements
        View.OnClickListener {
    public Activity activity;

    public TextView backButton;
    /**
     * This field is read only once, when the adapter is built in onCreate. A selector assigned
     * after the dialog has been created never reaches the adapter.
     */
    public AxesSearchListener selector;

    public RecyclerView list;

    /**
     * The orientation given at construction, passed to the adapter as the current choice.
     */
    public AxesOrientation selected;

    // activity_axes_orientation_search.xml
    public ConstraintLayout layoutRoot;

    public enum AxesOrientation {
        NORTHING_EASTING,
        EASTING_NORTHING,
        SOUTHING_WESTING,
        WESTING_SOUTHING
    }

    public interface AxesSearchListener {

    }

    public AxesOrientationDialog(Activity activity, AxesOrientation selected) {
        super(activity);
        this.activity = activity;
        this.selected = selected;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_axes_orientation_search);
        WindowUtils.setImmersive(getWindow().getDecorView(), true);

        backButton = findViewById(R.id.textView_search_axes_orientation_back);
        list = findViewById(R.id.recyclerview_search_axes_orientation);
        layoutRoot= findViewById(R.id.constraintlayout_select_axes_orientation);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button dims to 0.4 as feedback and returns to full opacity just before
                // dismiss. Tapping again during the 200 ms posts another dismiss.
                backButton.setAlpha(0.4f);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backButton.setAlpha(1f);
                        dismiss();
                    }
                }, 200);
            }
        });

        // Only two of the four enum values are offered here; SOUTHING_WESTING and WESTING_SOUTHING
        // are not listed.
        ArrayList<AxesOrientation> items = new ArrayList<>();
        items.add(AxesOrientation.NORTHING_EASTING);
        items.add(AxesOrientation.EASTING_NORTHING);

        UnitListAdapter unitListAdapter = new UnitListAdapter(activity, items, selected, selector);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(unitListAdapter);
    }


    /**
     * Nothing registers this dialog as a click listener; the back button uses its own listener.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again whenever the dialog gets focus back.
        if(hasFocus){
            WindowUtils.setImmersive(getWindow().getDecorView(),true);
        }
    }

    @Override
    public void show() {
        // The window is shown without focus so the system bars stay hidden, then made focusable
        // again after immersive mode is set.
        getWindow().setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowUtils.setImmersive(getWindow().getDecorView(),true);
        getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
