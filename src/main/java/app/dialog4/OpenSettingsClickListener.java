/*
 * Positive-button handler for the settings dialog that starts the settings screen matching
 * settingsKind and then dismisses the dialog after 300 ms.
 */
package app.dialog4;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

public class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    public final int settingsKind;
    public final Activity activity;

    public OpenSettingsClickListener(int settingsKind, Activity activity) {
        this.settingsKind = settingsKind;
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // kinds 3 and 8 open the location settings, 6 the Bluetooth settings, all others the app details
        if (this.settingsKind != 3 &&
                this.settingsKind != 8) {
            if (this.settingsKind == 6) {
                activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
            } else {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                // Only this branch uses startActivityForResult, with request code 5, so the host
                // activity gets an onActivityResult call when the user comes back from the app
                // details screen.
                activity.startActivityForResult(intent, 5);
            }
        } else {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
        // Dismissal is queued after the launch call, on a Handler tied to the current thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 300L);
    }
}
