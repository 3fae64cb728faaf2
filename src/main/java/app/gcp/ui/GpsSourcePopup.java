package app.gcp.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.gardelio.R;

import tracker.AuthenticationData;

/**
 * Popup menu for choosing the GPS source: the device's own GPS or the RTK receiver. The check icon
 * marks the source in use when the popup opens.
 */
public class GpsSourcePopup {

    public Context context;
    public PopupWindow popupWindow;
    public SourceType type;
    public ResultCallback callback;

    public RelativeLayout gpsItem;
    public RelativeLayout rtkItem;
    public ImageView gpsIcon;
    public ImageView rtkIcon;

    public enum SourceType {
        GPS,
        RTK_MOCK
    }

    /**
     * Receives the result of the receiver's authentication.
     */
    public interface ResultCallback {
        void onAuthentication(AuthenticationData data, boolean cancelled);
    }

    public GpsSourcePopup(Context context, SourceType type, ResultCallback callback) {
        this.context = context;
        this.type = type;
        this.callback = callback;

        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.gps_source_popup, null);
        gpsItem = popupView.findViewById(R.id.relativelayout_gps_source_popup_gps);
        rtkItem = popupView.findViewById(R.id.relativelayout_gps_source_popup_rtk);
        gpsIcon = popupView.findViewById(R.id.imageview_gps_source_popup_gps_check_icon);
        rtkIcon = popupView.findViewById(R.id.imageview_gps_source_popup_rtk_check_icon);

        if (type == SourceType.RTK_MOCK) {
            rtkIcon.setVisibility(View.VISIBLE);
        } else {
            gpsIcon.setVisibility(View.VISIBLE);
        }

        // Picking the device GPS drops the receiver connection; the receiver row only closes the
        // popup, since the receiver is connected from its own screen.
        gpsItem.setOnClickListener(new DelayedAlphaClickListener(this, gpsItem));
        rtkItem.setOnClickListener(v -> popupWindow.dismiss());

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Shows the popup below the given view.
     */
    public void showAt(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }
}
