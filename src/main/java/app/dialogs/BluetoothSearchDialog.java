/*
 * A dialog that lists the Bluetooth devices given at construction, using BluetoothListAdapter in a
 * RecyclerView. The listener is captured when the adapter is built in onCreate, so it must be set
 * before the dialog is created. applyWidthMode sizes both width and height of the root layout for
 * the orientation. The back button dims and dismisses the dialog after 200 ms.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;

import java.util.ArrayList;

import display.DisplayUtils;
import app.gcp3.BluetoothListAdapter;
import util.WindowUtils;
import android.content.res.Configuration;

public class BluetoothSearchDialog extends Dialog implements
        View.OnClickListener {

    public Activity activity;

    public TextView backButton;

    /**
     * Read only in onCreate. Setting it later does not reach the adapter that was already built.
     */
    public BluetoothSearchListener listener;

    public RecyclerView list;

    /**
     * The same list object is handed to the adapter; this class does not copy it.
     */
    public ArrayList<BluetoothDevice> devices;

    // activity_bluetooth_search.xml
    public ConstraintLayout layoutRoot;

    public BluetoothSearchDialog(Activity activity, ArrayList<BluetoothDevice> devices) {
        super(activity);
        this.activity = activity;
        this.devices = devices;
    }

    public interface BluetoothSearchListener {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bluetooth_search);
        WindowUtils.setImmersive(getWindow().getDecorView(), true);

        backButton = findViewById(R.id.textView_search_bluetooth_back);
        list = findViewById(R.id.recyclerview_search_bluetooth);
        layoutRoot= findViewById(R.id.constraintlayout_bluetooth);

        // The alpha is restored just before the delayed dismiss. Repeated taps within 200 ms each
        // post their own dismiss.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        // The adapter gets the devices list and whatever listener is set at this moment, which may
        // be null.
        BluetoothListAdapter unitListAdapter = new BluetoothListAdapter(activity, devices, listener);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(unitListAdapter);
    }

    /**
     * Mode 2 uses height/1.4 and width/1.7. Other modes use height/1.7 and width/1.05. For
     * example, 1080x2340 in portrait gives height 1376 and width 1028.
     */
    public void applyWidthMode(int orientation){
        Display disp = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = DisplayUtils.getMetrics(disp);
        float divide;
        float scale_x;
        // divide (1.7) is the width divisor in landscape and the height divisor in portrait, so
        // the same constant limits different axes depending on orientation.
        divide = 1.7f;
        scale_x = 1.4f;
        float scale;
        scale = 1.05f;
        // layoutRoot is assigned in onCreate, so this method must not be called before the dialog
        // has been created.
        ViewGroup.LayoutParams layoutParams = layoutRoot.getLayoutParams();
            if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                // With a 2340x1080 screen in landscape, this is 771 and the width below is 1376.
                layoutParams.height=(int)(dm.heightPixels/scale_x);
                layoutParams.width=(int) (dm.widthPixels/divide);
            }else{
                layoutParams.height=(int)(dm.heightPixels/divide);
                layoutParams.width=(int) (dm.widthPixels/scale);
            }
        // The params object is changed in place and then set again so the new size is applied.
        layoutRoot.setLayoutParams(layoutParams);
    }

    /**
     * Unused as a listener target; only the back button's own listener handles clicks.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            WindowUtils.setImmersive(getWindow().getDecorView(),true);
        }
    }

    @Override
    public void show() {
        // Focus is blocked while the window appears so the system bars stay hidden, then restored
        // after immersive mode is set.
        getWindow().setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        WindowUtils.setImmersive(getWindow().getDecorView(),true);
        getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
