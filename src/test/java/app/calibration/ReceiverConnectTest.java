package app.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.gnss2.ConnectionManager;
import app.ixtanix.IxtaNixFragment;
import app.prefs.AppPreferences;
import auth.Authentication;

import com.gardelio.R;
import com.gardelio.activities.MainActivity;
import com.gardelio.host.AppLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The receiver connection from the capture screen's RTK status panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ReceiverConnectTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.INSTANCE;

    @Before
    public void startOnTheCaptureScreen() {
        prefs.setIntPref(prefs.disclaimerVersion, 1, context);
        prefs.setBooleanPref(prefs.showOnboarding, false, context);
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    private VidocConnectionFragment openConnectionDialog(MainActivity main) {
        IxtaNixFragment panel = (IxtaNixFragment) main.getSupportFragmentManager().findFragmentById(R.id.ixtanix_main);
        assertNotNull(panel);
        panel.stateView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = panel.getChildFragmentManager().findFragmentByTag("VidocConnectionActivityDialog");
        assertTrue(dialog instanceof VidocConnectionFragment);
        return (VidocConnectionFragment) dialog;
    }

    @Test
    public void thePanelOpensTheConnectionDialogWhoseScanWaitsForTheReceiverSdkAuthorization() {
        MainActivity main = (MainActivity) AppLauncher.launch();
        VidocConnectionFragment dialog = openConnectionDialog(main);

        assertTrue(dialog.getDialog().isShowing());
        assertFalse(Authentication.isAuthenticated);
        assertTrue(ConnectionManager.INSTANCE.session instanceof bluetooth.BluetoothScanner);
        assertTrue(ConnectionManager.INSTANCE.foundDevices.isEmpty());
    }
}
