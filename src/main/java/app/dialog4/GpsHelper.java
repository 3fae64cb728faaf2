/*
 * Static helpers that read the Bluetooth and location switches and build a styled alert pointing
 * the user to a settings screen. The settingsKind number goes to OpenSettingsClickListener on the
 * positive button, which picks the screen. It also decides whether a second button that only
 * closes the dialog is added, and how that button is labelled.
 */
package app.dialog4;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.text.Html;
import android.view.WindowManager;

import com.gardelio.R;

public class GpsHelper {
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter.isEnabled();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reports the device-wide location switch only, not whether any provider currently has a
        // fix.
        return locationManager.isLocationEnabled();
    }

    public static void showLocationDialog(String title, String message, int settingsKind, Activity activity) {
        final AlertDialog exitApplicationDialog = new AlertDialog.Builder(activity).create();
        exitApplicationDialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
        exitApplicationDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.general_open_settings),
                new OpenSettingsClickListener(settingsKind, activity));
        // these kinds also get a button that only dismisses the dialog
        if (settingsKind == 2 ||
                settingsKind == 3 ||
                settingsKind == 6 ||
                settingsKind == 8 ||
                settingsKind == 7 ||
                settingsKind == 9) {
            // Kinds 2 and 3 label this button as carrying on without geolocation; the other listed
            // kinds label it cancel.
            exitApplicationDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                    (settingsKind == 2 || settingsKind == 3) ?
                            activity.getString(R.string.permission_proceed_without_geolocation) : activity.getString(R.string.general_cancel),
                    new DismissClickListener());
        }
        // The text is wrapped in an HTML font tag to colour it, so any markup inside title or
        // message is rendered too.
        exitApplicationDialog.setTitle(Html.fromHtml("<font color='#F2F2F2'>" + title + "</font>"));
        exitApplicationDialog.setMessage(Html.fromHtml("<font color='#F2F2F2'>" + message + "</font>"));
        exitApplicationDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Everything is set up first, but show only runs while the activity is alive, since a
        // window cannot be added for a finishing or destroyed activity.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        exitApplicationDialog.show();
    }
}
