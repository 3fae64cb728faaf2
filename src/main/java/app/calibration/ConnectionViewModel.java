/*
 * Holds the connection screen's state as LiveData fields that the dialog listeners, the connection
 * observers and the constructor update. The constructor reads the shared ConnectionManager, so a
 * screen reopened while a device is connected starts with every section shown and the state
 * CONNECTED. loadAngles turns stored preferences into a SatelliteInfo. angleNames lists each Angle
 * as text in the form AngleLabelMatcher parses back. ConnectTimeoutSubscriber stores its timeout
 * Handler here and drives connectionStateLive during connect attempts.
 */
package app.calibration;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;
import android.widget.EditText;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.actions.ResultCallback;
import app.dialogs.CrsSearchDialog;
import app.dialogs.MountPointParams;
import app.dialogs.MountPointSearchDialog;
import app.gnss.AntennaOffset;
import app.gnss.SatelliteInfo;
import app.gnss2.ConnectionManager;

import satellite.Angle;
import satellite.Characteristic;

import app.prefs.AppPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds the state of the connection screen.
 */
public class ConnectionViewModel extends ViewModel {

    /**
     * Created by ConnectTimeoutSubscriber when a connect attempt first reports a state other than
     * connecting or connected; its pending callbacks are removed once the state reaches connect.
     */
    public Handler timeoutHandler = null;

    /**
     * The last SatelliteInfo built by loadAngles, kept alongside the value posted to
     * angleDataLive.
     */
    public SatelliteInfo angleData = null;

    /**
     * A mutable holder: setFlag and the mount point listener change the current instance in place
     * and set it again so observers are notified.
     */
    public class ViewFlags {

        public boolean showGrid = false;
        public boolean showLevel = false;
        public boolean showAngles = false;
        public boolean showLabels = false;

        public ViewFlags() {
        }

        public ViewFlags(boolean showGrid, boolean showLevel, boolean showAngles, boolean showLabels) {
            this.showGrid = showGrid;
            this.showLevel = showLevel;
            this.showAngles = showAngles;
            this.showLabels = showLabels;
        }
    }

    public enum ConnectionState {
        UNKNOWN, NONE, AVAILABLE, CONNECTING, CONNECTION_ERROR, CONNECTED, DISCONNECTED
    }

    public MutableLiveData<AntennaOffset> antennaOffsetLive = new MutableLiveData<>();
    public MutableLiveData<MountPointParams> ntripParamsLive = new MutableLiveData<>(new MountPointParams());
    public MutableLiveData<ConnectionManager.ValidationResult> validationLive = new MutableLiveData<>();
    public MutableLiveData<String> mountPointNameLive = new MutableLiveData<>(null);

    public MutableLiveData<SatelliteInfo> angleDataLive = new MutableLiveData<>();

    /**
     * Starts false; set true when a mount point is chosen, and re-posted with its current value by
     * ConnectionObserver on each NMEA sentence.
     */
    public MutableLiveData<Boolean> calibrationEnabledLive = new MutableLiveData<>(false);
    public MutableLiveData<Pair<Integer, String >> inputCrsLive = new MutableLiveData<>();
    public MutableLiveData<Boolean> connectedLive = new MutableLiveData<>(false);
    public MutableLiveData<ConnectionState> connectionStateLive = new MutableLiveData<>();
    public MutableLiveData<ViewFlags> sectionFlagsLive = new MutableLiveData<>(new ViewFlags());
    public MutableLiveData<ConnectionManager.ReadinessStatus> readinessLive = new MutableLiveData<>();
    public boolean firstRun = true;

    /**
     * One label per Angle constant in enum order, such as "45°" for a constant whose getAngle() is
     * 45.
     */
    public final List<String> angleNames = Arrays.stream(Angle.values()).map(AngleFormatter.FORMATTER).collect(Collectors.toList());

    public LiveData<MountPointParams> getNtripParamsLive() {
        if (ntripParamsLive == null) {
            // ntripParamsLive is public and not final. If it was set to null, it is recreated with
            // fresh params.
            ntripParamsLive = new MutableLiveData<>(new MountPointParams());
        }
        return ntripParamsLive;
    }

    /**
     * Any text Float.parseFloat rejects, such as an empty field or "1,5", yields 0 instead of an
     * exception, while "1.5" yields 1.5.
     */
    static public Float readFloat(EditText editText) {
        String result = editText.getText().toString();
        try {
            return Float.parseFloat(result);
        }
        catch (NumberFormatException e) {
        }
        return 0.f;
    }

    static public String readText(EditText editText) {
        return editText.getText().toString();
    }

    /**
     * False while no flags have been set, otherwise the showGrid flag.
     */
    public boolean isFlagSet() {
        return sectionFlagsLive.getValue() != null && sectionFlagsLive.getValue().showGrid;
    }

    public void setFlag(boolean showGrid) {
        // While the shared manager reports a connection, the grid flag is left unchanged.
        if (ConnectionManager.INSTANCE.isConnected == true) {
            return;
        }
        ViewFlags settings = sectionFlagsLive.getValue();
        if (settings == null) {
            settings = new ViewFlags();
        }
        settings.showGrid = showGrid;
        sectionFlagsLive.setValue(settings);
    }

    public final void loadAngles(Context context) {
        AppPreferences pref = AppPreferences.INSTANCE;

        // The preference holds the plain integer angle, which is compared with each constant's
        // getAngle(); the fallback supplier returns ANGLE_10.
        int aerialImageryAngleInt = pref.getIntPref(AppPreferences.vidocElevationAngle, context);
        // Falls back to the default angle if no constant matches the stored value
        Angle aerialImageryAngleEnum = Arrays.stream(Angle.values())
                .filter(new AngleMatcher(aerialImageryAngleInt))
                .findFirst()
                .orElseGet(DefaultAngleSupplier.SHARED);

        HashMap<Characteristic, Boolean> labels = new HashMap<>();

        // Each Characteristic gets an entry, keyed by the constant, holding the boolean its
        // preference stores under the constant's name.
        Arrays.stream(Characteristic.values()).forEach(new AngleLabelFiller(pref, context, labels));

        angleData = new SatelliteInfo(aerialImageryAngleEnum, labels);
        // postValue rather than setValue lets this run off the main thread; observers get the
        // value once the main thread handles the post.
        angleDataLive.postValue(angleData);
    }

    /**
     * Selection listeners used by the dialogs.
     */
    public CrsSearchDialog.CrsSelectionListener connectionCallback = (crsCode) -> {
        // Each selected CRS code goes to a fresh ResultCallback bound to this view model.
        new ResultCallback(this, 5).onCrsSelected(crsCode);
    };

    // The chosen mount point name goes to mountPointNameLive, whose observer shows and stores it. As in
    // the fragment's onStart for a saved caster and mount point, the caster counts as validated
    // and Connect opens.
    public MountPointSearchDialog.MountPointSelectionListener clientListener = (mountpoint) -> {
        mountPointNameLive.setValue(mountpoint.name);
        ViewFlags flags = sectionFlagsLive.getValue() == null ? new ViewFlags() : sectionFlagsLive.getValue();
        flags.showLabels = true;
        sectionFlagsLive.setValue(flags);
        calibrationEnabledLive.setValue(Boolean.TRUE);
    };

    public ConnectionViewModel() {
        ConnectionManager connectionManager = ConnectionManager.INSTANCE;
        connectionManager.isClosed = false;
        // Restore the connected state when a device is already connected.
        if (connectionManager.isConnected) {
            sectionFlagsLive.setValue(new ViewFlags(true, true, true, true));
            connectionStateLive.setValue(ConnectionViewModel.ConnectionState.CONNECTED);
        }
        // connectedLive needs both a connection and a known Bluetooth device, so a connection
        // without a device restores the sections and the CONNECTED state but leaves connectedLive
        // false.
        final boolean isConnected = connectionManager.isConnected &&
                connectionManager.bluetoothDevice != null;
        if (isConnected) {
            connectedLive.setValue(true);
        }
    }
}
