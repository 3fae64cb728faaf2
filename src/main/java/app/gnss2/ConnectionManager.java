/*
 * Acts as the single shared hub for a GNSS receiver connection, reached through the static
 * instance. It holds the Bluetooth peripheral, NTRIP correction settings, timers and connection
 * flags. It also owns a set of BehaviorSubjects that other classes fill: CallbackAdapter pushes
 * correction status and SolutionHandler pushes DOP and PVT values. The subscribe methods create
 * these subjects lazily and combine them into de-duplicated streams delivered on the Android main
 * thread. reset tears the connection down, clears per-connection state and notifies the status
 * stream and any registered UI.
 */
package app.gnss2;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.InetAddresses;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Pair;
import android.util.Patterns;

import analytics.AppStatus;
import analytics.MixpanelEvents;
import bluetooth.DefaultPeripheral;
import app.callbacks.GcpCreateRunnable;
import com.gardelio.activities.GCPCreateActivity;
import combiners.LocationCombiner;
import combiners.LocationKeySelector;
import filters.HistoryTransform;
import io.reactivex.internal.functions.Functions;
import gga.NmeaSentence;
import gga.TimestampedFix;
import app.gps2.CorrectionStatus;
import app.gps2.GpsCallbacks;
import app.core.ListenerAdapter2;
import app.core.MultiCallback;
import app.textfield.endicon.ValueCombiner;
import app.laser.LaserPeripheral;
import app.laser.LaserRecordingSession;
import app.laser.LaserService;
import merging.SatelliteMerger;
import ntrip.DefaultNtripService;
import ntrip.Mountpoint;
import ntrip.NtripConnectionInformation;
import ntrip.NtripService;
import ntrip.NtripTask;
import io.reactivex.internal.operators.observable.ObservableDistinct;
import io.reactivex.internal.operators.observable.ObservableScanSeed;
import io.reactivex.internal.operators.observable.ObservableFilter;
import pairing.SatelliteCombiner;
import app.peripheral.PeripheralOperations;
import app.prefs.AppPreferences;
import satellite.Characteristic;
import io.reactivex.schedulers.Schedulers;
import selectors.HistoryKeySelector;
import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.Observer;
import io.reactivex.subjects.BehaviorSubject;
import tracker.DeviceStatus;
import tracker.GgaMessage;
import tracker.GpsCoordinate;
import java.util.concurrent.Callable;
import ui.ActivityCallbackHandler;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class ConnectionManager {
    /**
     * instance and INSTANCE refer to the same object, so state written through either name is
     * shared.
     */
    public static final ConnectionManager instance = new ConnectionManager();
    public static final ConnectionManager INSTANCE = instance;
    public DefaultPeripheral session;
    public PeripheralOperations peripheral;
    public NtripService correctionSource;
    public NtripConnectionInformation connectionParams;
    public MixpanelEvents connectionAnalytics;

    public Context context;
    public NtripTask connectTask;
    public BluetoothDevice bluetoothDevice;
    public DeviceStatus.VersionInfo versionInfo;
    public GpsCallbacks peripheralClient;

    public ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();

    public LaserPeripheral laserService;
    public CountDownTimer timeoutTimer = null;
    public double latitude, longitude;
    public boolean isActive;
    public List<Mountpoint> mountPoints = new ArrayList<>();
    public boolean isAuthenticated = false;
    public String statusMessage;
    public boolean canReconnect = false;
    public CountDownTimer reconnectTimer = null;
    public boolean isConnected = false;
    public boolean isClosed = false;
    /**
     * Stays at -1 until a battery reading is stored.
     */
    public int batteryLevel = -1;
    public CorrectionStatus lastPeripheralData = null;
    /**
     * -1 is both the starting value and the value reset restores.
     */
    public double lastHdop = -1;

    public GgaMessage activeFix = null;

    /**
     * These subjects stay null until initSubjects, initDerivedSubjects or a subscribe method
     * creates them. Code that emits into them must run one of those first.
     */
    public BehaviorSubject<CorrectionStatus> peripheralSubject;
    public BehaviorSubject<Double> horizontalAccuracySubject;
    public BehaviorSubject<Double> verticalAccuracySubject;
    public BehaviorSubject<Double> hdopSubject;
    public BehaviorSubject<Pair<GpsCoordinate, Date>> locationSubject;
    /**
     * Holds a derived stream rather than a subject. It is built from dopSubject and pvtSubject in
     * initDerivedSubjects.
     */
    public Observable<SatelliteMessage> satelliteStream;
    public BehaviorSubject<SatelliteMessage.Dop> dopSubject;
    public BehaviorSubject<SatelliteMessage.Pvt> pvtSubject;
    public BehaviorSubject<NmeaSentence> historySubject;

    /**
     * Uses the tracker ConnectionState type, which is a different enum from the nested
     * ConnectionState used by stateSubject and connectionState.
     */
    public BehaviorSubject<tracker.ConnectionState> statusSubject;
    public BehaviorSubject<ConnectionState> stateSubject;
    public BehaviorSubject<Integer> batteryLevelSubject;

    public ConnectionListener connectionObserver = null;

    public ActivityCallback activityCallback;

    public UiCallback uiCallback;

    public ConnectionState connectionState = null;
    public AppStatus connectionStatus = AppStatus.CONNECTING;

    public ConnectionManager() {
    }

    /**
     * Nested connection phase stored in connectionState. reset skips the peripheral disconnect
     * only when this is DISCONNECTED.
     */
    public enum ConnectionState {
        CONNECT,
        WAITING_FOR_GGA,
        WAITING_FOR_PERIPHERAL,
        ERROR,
        DISCONNECTED,
        OTHER
    }

    public enum ReadinessStatus {
        VALID,
        NO_INTERNET_CONNECTION,
        NO_BATTERY,
        NO_GGA,
        NO_BLUETOOTH_DEVICE,
        NO_BLUETOOTH_PERMISSION,
        UNAUTHORIZED_VIDOC
    }

    public enum ValidationResult {
        VALID,
        INVALID_HOST,
        INVALID_PORT,
        INVALID_USERNAME_PASSWORD,
        INVALID_UNKNOWN
    }

    /**
     * Checks in order host, then port, then mountpoint and username, and returns the first
     * failure. For example, a well-formed host with port 70000 returns INVALID_PORT before the
     * names are examined.
     */
    public static ValidationResult validateConnection(final String ntripHost, final int ntripPort,
                   final String mountPoint, final String username) {
        String url = "";
        if (!ntripHost.startsWith("http"))
        {
            url += "http://";
        }
        url += ntripHost;
        boolean validIP;
        // The numeric-address check needs API 29. Older devices fall back to the IPv4 regex
        // pattern.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            validIP = InetAddresses.isNumericAddress(ntripHost);
        } else {
            validIP = Patterns.IP_ADDRESS.matcher(ntripHost).matches();
        }
        if (!Patterns.DOMAIN_NAME.matcher(url).matches()
                && !validIP && !Patterns.WEB_URL.matcher(url).matches()) {
            return ValidationResult.INVALID_HOST;
        }
        if (!(ntripPort >= 0 && ntripPort <= 65535)) {
            return ValidationResult.INVALID_PORT;
        }
        // An empty mountpoint or username is reported as a credential problem. A null argument
        // throws NullPointerException.
        if (mountPoint.isEmpty() || username.isEmpty()) {
            return ValidationResult.INVALID_USERNAME_PASSWORD;
        }
        return ValidationResult.VALID;
    }

    /**
     * Tears down the current connection: disconnect, cancel the running task and reconnect timer,
     * drop per-connection references, then notify listeners. After it runs, isClosed is true and
     * isConnected is false.
     */
    public void reset() {
        if (this.connectionState != ConnectionState.DISCONNECTED) {
            if (peripheral != null) {
                this.peripheral.disconnect();
            }
        }

        this.peripheral = null;
        this.bluetoothDevice = null;
        this.isClosed = true;
        this.isConnected = false;
        if (connectTask != null && connectTask.isRunning()) {
            connectTask.cancel();
        }
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
        this.peripheralClient = null;
        this.session = null;
        this.activeFix = null;
        this.foundDevices.clear();
        this.lastPeripheralData = null;
        this.lastHdop = -1;

        if (this.uiCallback != null) {
            // isConnected was cleared a few lines above, so the runnable always receives false
            // here.
            boolean connected = isConnected;
            // Assumes the callback is a MultiCallback targeting a GCPCreateActivity. Any other
            // implementation throws ClassCastException.
            GCPCreateActivity activity = (GCPCreateActivity) ((MultiCallback) this.uiCallback).target;
            activity.runOnUiThread(new GcpCreateRunnable(activity, connected));
        }
        if (this.statusSubject != null) {
            this.statusSubject.onNext(tracker.ConnectionState.DISCONNECTED);
        }
        if (this.activityCallback != null) {
            // Hides the laser overlay and reapplies the current configuration so the layout
            // refreshes without a laser.
            GCPCreateActivity activity = (GCPCreateActivity) ((ActivityCallbackHandler) this.activityCallback).target;
            activity.globalPointView.setLaserVisible(false);
            activity.onConfigurationChanged(activity.getResources().getConfiguration());
        }
    }

    /**
     * Requests device info for battery updates only while a peripheral is connected. Either way it
     * reschedules itself every 20 seconds with no stop condition, so each extra call starts
     * another independent chain. new Handler() binds to the calling thread's Looper, so it must be
     * called on a Looper thread.
     */
    public void startHeartbeat() {
        if (peripheral != null) {
            if (isConnected) {
                peripheral.requestInfo(new BatteryLevelCallback(this));
            }
        }
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startHeartbeat();
            }
        }, 20000); // 20 seconds
    }

    /**
     * Walks down through ContextWrapper base contexts until it finds an Activity. It returns null
     * if the chain ends without one.
     */
    public Activity findActivity(Context cont) {
        if (cont == null) {
            return null;
        } else if (cont instanceof Activity) {
            return (Activity) cont;
        } else if (cont instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) cont).getBaseContext());
        } else {
            return null;
        }
    }

    public interface UiCallback {
    };

    /**
     * Looks up a boolean preference keyed by the constellation's enum name. context must be set
     * before this is called.
     */
    public final boolean isConstellationEnabled(Characteristic c) {
        AppPreferences prefs = AppPreferences.INSTANCE;
        return prefs.getBooleanPref(prefs.getVidocSatelliteFlag(c.name()), context);
    }

    /**
     * Returns the last space-separated word of the Bluetooth name, so "Rover Unit 7" gives "7". It
     * returns "" when there is no device or no name.
     */
    public String getShortDeviceName() {
        if (bluetoothDevice != null) {
            String name = bluetoothDevice.getName();
            if (name == null) {
                return "";
            }
            String[] names = name.split(" ");
            return names[names.length - 1];
        }
        return "";
    }

    public boolean isSessionActive() {
        return activeFix != null;
    }

    /**
     * Does nothing while disconnected. Each call replaces laserService with a new LaserService bound
     * to the current peripheral.
     */
    public void startLaserService(boolean encoderActive) {
        if (this.isConnected) {
            this.laserService = new LaserService(this.peripheral);
            if (encoderActive) {
                this.laserService.turnOnAt(LaserRecordingSession.LaserPosition.bottom);
            } else {
                this.laserService.turnOff(LaserRecordingSession.LaserPosition.bottom);
            }
        }
    }

    public interface ActivityCallback {
    }

    /**
     * Each call replaces the parameters and also creates a fresh DefaultNtripService.
     */
    public void setConnectionParams(String host, int port, String mountpoint, String gccUsername) {
        this.connectionParams = new NtripConnectionInformation(host, port, mountpoint, gccUsername);
        this.correctionSource = new DefaultNtripService();
    }

    public final void initSubjects() {
        // Only locationSubject is checked. Once it exists, the other four subjects are assumed to
        // exist as well.
        if (this.locationSubject != null) return;
        this.locationSubject = BehaviorSubject.create();
        this.horizontalAccuracySubject = BehaviorSubject.create();
        this.verticalAccuracySubject = BehaviorSubject.create();
        this.hdopSubject = BehaviorSubject.create();
        this.peripheralSubject = BehaviorSubject.create();
    }

    /**
     * Each subject is created only if it is missing, so repeated calls keep existing subjects and
     * their latest values. satelliteStream emits only after both dopSubject and pvtSubject have
     * produced at least one value.
     */
    public final void initDerivedSubjects() {
        if (this.pvtSubject == null) {
            this.pvtSubject = BehaviorSubject.create();
        }
        if (this.dopSubject == null) {
            this.dopSubject = BehaviorSubject.create();
        }
        if (this.satelliteStream == null) {
            this.satelliteStream = Observable.combineLatest(dopSubject, pvtSubject, SatelliteCombiner.INSTANCE);
        }
    }

    public void stopScan() {
        if (this.session != null) {
            this.session.stopScan();
        }
    }

    /**
     * The timer is cancelled and set to null, so calling this again does nothing.
     */
    public void cancelTimeout() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
    }

    public void subscribeRtkLocation(Observer<RtkLocation> observer) {
        this.initSubjects();
        this.initDerivedSubjects();

        // The local names do not match the fields they hold. What the combiner relies on is the
        // argument order: location, horizontal accuracy, vertical accuracy, hdop, correction
        // status.
        BehaviorSubject<Pair<GpsCoordinate, Date>> locationSubj = this.locationSubject;
        BehaviorSubject<Double> altitudeSubj = this.horizontalAccuracySubject;
        BehaviorSubject<Double> geoidSubj = this.verticalAccuracySubject;
        BehaviorSubject<Double> referenceAltitudeSubj = this.hdopSubject;
        BehaviorSubject<CorrectionStatus> peripheralSubj = this.peripheralSubject;
        LocationCombiner combiner = LocationCombiner.INSTANCE;
        Objects.requireNonNull(locationSubj, "source1 is null");
        Objects.requireNonNull(altitudeSubj, "source2 is null");
        Objects.requireNonNull(geoidSubj, "source3 is null");
        Objects.requireNonNull(referenceAltitudeSubj, "source4 is null");
        Objects.requireNonNull(peripheralSubj, "source5 is null");
        // The inner combineLatest waits until all five subjects have a value. Its result is then
        // paired with the latest satellite message by SatelliteMerger, so nothing is emitted until
        // DOP and PVT have also arrived.
        Observable combined = Observable.combineLatest(Observable.combineLatest(Functions.toFunction(combiner),
                Observable.bufferSize(), locationSubj, altitudeSubj, geoidSubj, referenceAltitudeSubj, peripheralSubj),
                satelliteStream, SatelliteMerger.INSTANCE);

        LocationKeySelector keySelector = LocationKeySelector.INSTANCE;
        Callable setFactory = Functions.createHashSet();
        Objects.requireNonNull(setFactory, "collectionSupplier is null");
        // The distinct operator keeps every key ever seen for this subscription in a HashSet. A
        // key that recurs later is dropped and never emitted again, and the set grows for as long
        // as the subscription lives.
        new ObservableDistinct<>(combined, keySelector, setFactory)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * History sentences are accumulated by a scan and filtered. The result is combined with the
     * latest satellite message and de-duplicated by key, mirroring subscribeRtkLocation.
     */
    public void subscribeHistory(Observer<ExtendedNmeaMessage> observer) {
        if (this.historySubject == null) {
            this.historySubject = BehaviorSubject.create();
        }
        this.initDerivedSubjects();

        BehaviorSubject<NmeaSentence> history = this.historySubject;
        // justCallable hands back this same list each time the scan is subscribed, so the seed is
        // shared rather than recreated.
        ArrayList list = new ArrayList<>();
        ListenerAdapter2 accumulator = new ListenerAdapter2(this);
        Callable seed = Functions.justCallable(list);
        ObservableScanSeed accumulated = new ObservableScanSeed<>(history, seed, (BiFunction) accumulator::accumulate);
        HistoryTransform transform = HistoryTransform.INSTANCE;
        Observable combined = Observable.combineLatest(new ObservableFilter<>(accumulated, transform),
                satelliteStream, (BiFunction) ValueCombiner.FIRST::combine);

        HistoryKeySelector keySelector = HistoryKeySelector.INSTANCE;
        Callable setFactory = Functions.createHashSet();
        Objects.requireNonNull(setFactory, "collectionSupplier is null");
        new ObservableDistinct<>(combined, keySelector, setFactory)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Because statusSubject is a BehaviorSubject, a new observer immediately receives the latest
     * status if one has been emitted.
     */
    public void subscribeStatus(Observer<tracker.ConnectionState> observer) {
        if (this.statusSubject == null) {
            this.statusSubject = BehaviorSubject.create();
        }

        this.statusSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public interface ConnectionListener {
    }

    /**
     * Converts a time-of-day fix to epoch seconds on the current UTC date. For example, 01:02:03.5
     * gives 3,600,000 + 120,000 + 3,500 = 3,723,500 ms after today's UTC midnight, returned
     * divided by 1000. It returns null for a null fix.
     */
    public Double toTimestamp(TimestampedFix fix) {
        if (fix == null) {
            return null;
        }
        Instant date = Instant.now().truncatedTo(ChronoUnit.DAYS);
        double millis = fix.hour * 3600 * 1000L + fix.minute * 60 * 1000;
        return date.plusMillis(Math.round(fix.seconds * 1000.0 + millis)).toEpochMilli() / 1000.0;
    }

    public interface StatusListener {
    }

    public interface DataListener {
    }

    public interface ValidationListener {
    }
}
