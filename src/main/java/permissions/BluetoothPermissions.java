package permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.gnss2.ConnectionManager;

/**
 * Tells whether the runtime permissions that the Bluetooth scanner requests are all granted:
 * location up to API 30, and from API 31 also BLUETOOTH_SCAN and BLUETOOTH_CONNECT.
 */
public final class BluetoothPermissions {

    private BluetoothPermissions() {
    }

    /**
     * Checks against the context of the current screen, as registered in ConnectionManager. Without
     * one nothing can be checked, and false is returned.
     */
    public static boolean isGranted() {
        return isGranted(ConnectionManager.INSTANCE.context);
    }

    public static boolean isGranted(Context context) {
        if (context == null) {
            return false;
        }
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
        } else {
            permissions = new String[]{
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
