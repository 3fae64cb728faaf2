/*
 * A dialog for creating a GCP collection. It checks the typed name with NameValidator on every
 * change and sets up the output CRS tabs shortly after creation. The create button is enabled only
 * while the name is valid and outputReady is true. outputReady is only read in this class, so any
 * code that changes it needs to call updateCreateState to refresh the button. applyWidthMode
 * resizes the dialog for the orientation and also resizes any CRS search or output dialog the tabs
 * have open.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardelio.R;
import com.gardelio.views.OutputCrsTabsForGcpCollectionCreation;

import display.DisplayUtils;
import app.actions.ActivityCallbacks;
import app.callbacks.DialogActionDispatcher;
import app.callbacks.GcpActionTask;
import app.site.PositionStats;
import util.WindowUtils;
import ui.PressFadeListener;
import app.storage2.NameValidator;
import android.content.res.Configuration;

public class AddGcpCollectionDialog extends Dialog {

    public interface GcpCollectionListener{

    }

    public Activity activity;

    public ConstraintLayout layoutRoot;

    public TextView cancelButton;
    public TextView createButton;

    public EditText nameInput;

    public OutputCrsTabsForGcpCollectionCreation crsTabs;

    public TextView nameErrorView;

    public GcpCollectionListener listener;

    /**
     * Starts false, so create stays disabled until the watcher has seen a name that NameValidator
     * reports as VALID.
     */
    public boolean nameValid = false;
    /**
     * Defaults to false and is never assigned in this class; updateCreateState reads it.
     */
    public boolean outputReady;

    public boolean submitting = false;

    public PositionStats selectedCrs = null;

    public AddGcpCollectionDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_gcp_collection);

        // Hides the system bars for this dialog's window as soon as the content view is set.
        WindowUtils.setImmersive(getWindow().getDecorView(), true);

        //Link
        layoutRoot= findViewById(R.id.constraintlyout_add_gcp_collection);
        cancelButton = findViewById(R.id.textview_cancel_add_gcp_collection);
        createButton = findViewById(R.id.textview_create_add_gps_collection);
        nameInput = findViewById(R.id.edittext_name_add_gcp_collection);
        nameErrorView = findViewById(R.id.textview_error_naming_rename_add_gcp_collection);
        crsTabs = findViewById(R.id.constraintlayout_main_output_crs_add_gcp);
        // The tabs receive the host activity before initTabs runs in the delayed task below.
        crsTabs.setActivity(activity);

        //Actions
        cancelButton.setOnTouchListener(new PressFadeListener(new DialogActionDispatcher(this, 4)));
        // Both buttons go through PressFadeListener; create passes this dialog and the value 4 to
        // GcpActionTask.
        createButton.setOnTouchListener(new PressFadeListener(new GcpActionTask(this, 4)));

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The error line is made visible first and hidden again only in the VALID branch,
                // so any other status leaves it showing with its message.
                nameErrorView.setVisibility(View.VISIBLE);
                NameValidator.NameError nameStatus = NameValidator.checkName(nameInput.getText().toString());

                switch (nameStatus) {
                    case VALID:

                        nameErrorView.setVisibility(View.INVISIBLE);
                        nameValid = true;

                        break;
                    default:
                        nameErrorView.setText(NameValidator.getErrorMessage(activity, nameStatus, NameValidator.NameTarget.GCP_COLLECTION));
                        nameValid = false;
                        break;
                }

                // Recomputed after every edit, so deleting characters until the name is invalid
                // disables create at once.
                updateCreateState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // A Handler created without arguments uses the looper of the current thread, here the one
        // running onCreate. The tabs are therefore set up 100 ms after onCreate returns, not
        // inside it.
        Handler inithandler= new Handler();
        inithandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // callbacks is assigned before initTabs is called, and that order is kept.
                crsTabs.callbacks = new ActivityCallbacks(AddGcpCollectionDialog.this);
                crsTabs.initTabs();
            }
        },100);
    }

    /**
     * Mode 2 divides screen width by 1.6, other modes by 1.05. On a 1080 px screen that gives 675
     * or 1028, since (int) truncates 1028.57. The orientation is also passed to any open CRS search or
     * output dialog.
     */
    public void applyWidthMode(int orientation){
        Display disp = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = DisplayUtils.getMetrics(disp);
        float divide;
        divide = 1.6f;
        float scale;
        scale=1.05f;
        // layoutRoot is only set in onCreate, so calling this method before the dialog is created
        // fails on a null root. The params object is changed in place and then set again so the
        // new width takes effect.
        ViewGroup.LayoutParams layoutParams = layoutRoot.getLayoutParams();
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            layoutParams.width=(int) (dm.widthPixels/divide);
        }else{
            layoutParams.width=(int) (dm.widthPixels/scale);
        }
        layoutRoot.setLayoutParams(layoutParams);

        // Nested dialogs are resized only if the tabs hold one, meaning it has been opened;
        // otherwise only this dialog changes.
        if(crsTabs!=null){
            CrsSearchDialog fragManager = crsTabs.crsSearchDialog;
            if (fragManager != null) {
                fragManager.resizeForOrientation(orientation);
            }

            OutputDialog outputDialog = crsTabs.outputDialog;
            if (outputDialog != null) {
                outputDialog.applyWidthMode(orientation);
            }
        }
    }

    public void updateCreateState() {
        // Both flags must be true. For example, a valid name with outputReady false still gives a
        // disabled button at alpha 0.4.
        if (outputReady && nameValid) {
            createButton.setAlpha(1.0f);
            createButton.setEnabled(true);
        } else {
            createButton.setAlpha(0.4f);
            createButton.setEnabled(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus can come back after another window brought the system bars back, so immersive mode
        // is set again each time focus returns.
        if(hasFocus){
            WindowUtils.setImmersive(getWindow().getDecorView(),true);
        }
    }

    @Override
    public void show() {
        // The window is shown while it cannot take focus, so showing it does not bring the system
        // bars back. Immersive mode is applied to the decor view, and only then is focus allowed
        // again.
        getWindow().setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowUtils.setImmersive(getWindow().getDecorView(),true);
        getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
