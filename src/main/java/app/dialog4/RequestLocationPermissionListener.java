/*
 * Dialog button handler that requests fine location permission under request code 2 and closes the
 * dialog 100 ms later.
 */
package app.dialog4;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

public class RequestLocationPermissionListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public RequestLocationPermissionListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // The user's answer does not come back here; it arrives in the activity's
        // onRequestPermissionsResult tagged with request code 2.
        ActivityCompat.requestPermissions(this.activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 100L);
    }
}
