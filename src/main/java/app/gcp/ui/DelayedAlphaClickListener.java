/*
 * Handles a tap on the GPS option of GpsSourcePopup: the button dims and the GPS icon replaces the
 * RTK icon at once, then 200 ms later the button is restored, ConnectionManager is reset and the
 * popup closes.
 */
package app.gcp.ui;

import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import app.gnss2.ConnectionManager;

/**
 * Applies a short delay before handling one GPS source selection click.
 */
public class DelayedAlphaClickListener implements View.OnClickListener {
    public final GpsSourcePopup owner;
    public final RelativeLayout button;

    public DelayedAlphaClickListener(GpsSourcePopup owner, RelativeLayout button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        button.setAlpha(0.5f);
        owner.gpsIcon.setVisibility(View.VISIBLE);
        owner.rtkIcon.setVisibility(View.INVISIBLE);

        // The 200 ms delay keeps the dimmed button and switched icons visible as press feedback
        // before the popup disappears.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                button.setAlpha(1);
                ConnectionManager.instance.reset();
                owner.popupWindow.dismiss();
            }
        }, 200);
    }
}
