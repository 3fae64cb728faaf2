/*
 * Full-screen dialog for choosing an output coordinate system, built around an
 * OutputCrsTabsForUpload view. onCreate binds the layout and wires Cancel and Done, and each
 * button dims itself and acts 200 ms later. 100 ms after creation, a validity callback is
 * installed on the tab view that enables or disables Done. Done closes the dialog only when the
 * tab view reports an auto-detected choice or a pending change, and it first stores the
 * auto-detected flag in preferences. applyWidthForTab depends on onCreate having bound
 * outputCrsLayout.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.prefs.AppPreferences;

import com.gardelio.R;
import com.gardelio.views.OutputCrsTabsForUpload;

import display.DisplayUtils;
import util.WindowUtils;
import android.content.res.Configuration;
import android.view.WindowManager;

public class OutputCrsDialog extends Dialog
    implements android.view.View.OnClickListener
{

    public OutputCrsDialog(Activity activity)
    {
        super(activity);
        this.activity = activity;
    }

    /**
     * Sets the layout width from the display width: landscape divides it by 1.6 and any other
     * orientation by 1.05. For example, a 1600 px display gives 1000 px in landscape, and a 1080
     * px display gives 1028 px otherwise. It must run after onCreate, because outputCrsLayout is
     * null before then.
     */
    public void applyWidthForTab(int orientation)
    {
        float f = (float)DisplayUtils.getDisplayMetrics(activity.getWindowManager().getDefaultDisplay()).widthPixels;
        ViewGroup.LayoutParams layoutParams = outputCrsLayout.getLayoutParams();
        if(orientation == Configuration.ORIENTATION_LANDSCAPE)
            layoutParams.width = (int)(f / 1.6F);
        else
            layoutParams.width = (int)(f / 1.05F);
        outputCrsLayout.setLayoutParams(layoutParams);
        // The nested CRS list dialog is resized as well, but only when the tab view, its CRS view
        // and that list dialog all exist.
        if(tabView != null && tabView.crsView != null && tabView.crsView.crsListDialog != null)
            tabView.crsView.crsListDialog.resizeForOrientation(orientation);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_output_cs);
        // Full-screen mode is applied here, again whenever the window regains focus, and again in
        // show.
        WindowUtils.applyFullScreen(getWindow().getDecorView(), true);
        outputCrsLayout = (ConstraintLayout)findViewById(R.id.constraintlyout_output_crs);
        tabView = (OutputCrsTabsForUpload)findViewById(R.id.constraintlayout_main_output_crs_tab_view);
        cancelButton = (TextView)findViewById(R.id.textview_output_cs_cancel_button);
        doneButton = (TextView)findViewById(R.id.textview_output_cs_done_button);
        tabView.setActivity(activity);
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                // The button dims at once. The 200 ms delay lets the press show before the button
                // is restored and the dialog is dismissed.
                cancelButton.setAlpha(0.4F);
                (new Handler()).postDelayed(new Runnable() {

                    @Override
                    public void run()
                    {
                        cancelButton.setAlpha(1.0F);
                        dismiss();
                    }
                }, 200L);
            }
 
        });
        doneButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                doneButton.setAlpha(0.4F);
                (new Handler()).postDelayed(new Runnable() {

                    @Override
                    public void run()
                    {
                        doneButton.setAlpha(1.0F);
                        OutputCrsTabsForUpload outputcrstabsforupload = tabView;
                        boolean dialogDone = false;
                        // Only an auto-detected choice or a pending change counts as a result.
                        // Otherwise Done just restores its opacity and the dialog stays open.
                        if(outputcrstabsforupload.isAutoDetected || outputcrstabsforupload.hasPendingChange)
                        {
                            // The return value is unused.
                            outputcrstabsforupload.crsView.getCrsSelection();
                            // The current auto-detected flag is saved to preferences before the
                            // dialog closes.
                            outputcrstabsforupload.preferences.setBooleanPref(AppPreferences.isCsAutoDetectedSelected, outputcrstabsforupload.isAutoDetected, outputcrstabsforupload.context);
                            dialogDone = true;
                        }
                        if(dialogDone)
                            dismiss();
                    }
                }, 200L);
            }
        });
        (new Handler()).postDelayed(new Runnable() {

            @Override
            public void run()
            {
                // The callback is attached only 100 ms after onCreate, so the tab view has none
                // before then.
                // Done is enabled only while the selection is usable, and dimmed to half opacity
                // otherwise (as ActivityCallbacks.onCrsEnabled does for this dialog).
                tabView.callback = (isValid, crsSelection) -> {
                    doneButton.setAlpha(isValid ? 1.0f : 0.5f);
                    doneButton.setEnabled(isValid);
                };
                tabView.notifyCallback();
            }
        }, 100L);
    }

    /**
     * This is required by the interface but does nothing, because each button has its own
     * anonymous listener.
     */
    @Override
    public void onClick(View view)
    {
    }

    @Override
    public void onWindowFocusChanged(boolean flag)
    {
        super.onWindowFocusChanged(flag);
        // Full-screen mode is reapplied only when focus is gained, not when it is lost.
        if(flag)
            WindowUtils.applyFullScreen(getWindow().getDecorView(), true);
    }

    @Override
    public void show()
    {
        // The window is shown unfocusable, made full screen, and then allowed to take focus.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowUtils.applyFullScreen(getWindow().getDecorView(), true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Set in the constructor, it supplies the display metrics and is handed to the tab view.
     */
    public Activity activity;
    public TextView cancelButton;
    public TextView doneButton;
    public ConstraintLayout outputCrsLayout;
    public OutputCrsTabsForUpload tabView;

}
