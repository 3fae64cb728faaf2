package com.gardelio.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import app.gnss2.ConnectionManager;
import app.prefs.AppPreferences;

import com.gardelio.host.receiver.GnssReceiver;

/** The setting of the receiver tests: a returning user on the capture screen, a receiver nearby. */
public final class ReceiverNearby {
    private ReceiverNearby() {
    }

    /** Disclaimer accepted, onboarding seen, the permissions granted, Bluetooth on, the receiver advertising. */
    public static void setUp(Application context, GnssReceiver receiver) {
        AppPreferences prefs = AppPreferences.INSTANCE;
        prefs.setIntPref(prefs.disclaimerVersion, 1, context);
        prefs.setBooleanPref(prefs.showOnboarding, false, context);
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        receiver.advertise(context);
    }

    /** The caster and mount point this user set up before, as the connection dialog stores them. */
    public static void saveCaster(Context context) {
        AppPreferences prefs = AppPreferences.INSTANCE;
        prefs.setStringPref(prefs.ntripHostname, "caster.example", context);
        prefs.setIntPref(prefs.ntripPort, 2101, context);
        prefs.setStringPref(prefs.ntripUsername, "rover", context);
        context.getSharedPreferences(prefs.ntripPassword.key, Context.MODE_PRIVATE).edit()
                .putString(prefs.ntripPassword.key, "secret").commit();
        prefs.setStringPref(prefs.ntripMountpoint, "HEER00CHE0", context);
        prefs.setStringPref(prefs.ntripMountpointList, "HEER00CHE0;ZIMM00CHE0", context);
    }

    /** The receiver in the connection dialog's list, as a scan would put it there (the scan itself stays behind the SDK's gate). */
    public static void listAsFound(Context context, GnssReceiver receiver) {
        ConnectionManager.INSTANCE.foundDevices.add(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice(receiver.address));
    }
}
