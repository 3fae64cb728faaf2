/*
 * Adapts a stored target object to several callback interfaces for dialogs, uploads, point-cloud
 * batches and Bluetooth connection. The largest path handles a connected device. It marks the
 * fragment connected and schedules its connect step, prepares the shared ConnectionManager, and
 * creates and configures a GATT peripheral with a timestamped CSV log when none exists. Otherwise
 * it emits CONNECT, and in both cases it subscribes the fragment's state observer to the manager's
 * state subject. The dialog results are moved onto the main thread before they are acted on.
 */
package app.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.actions.ActivityCallbacks;
import app.ar.ArFrameController;
import app.calibration.VidocConnectionFragment;
import app.calibration.VidocStateObserver;
import app.cloud.projects.ProjectUploader;
import app.dialog.FailedUploadDialog;
import app.dialogs.BluetoothSearchDialog;
import app.gcp.ui.RenameProjectDialog;
import app.geometry.FloatVector3;
import app.gnss2.AngleMatchPredicate;
import app.gnss2.ConnectionManager;
import app.gnss2.DataReceivedCallback;
import app.gnss2.DefaultAngleSupplier;
import app.gnss2.SolutionHandler;
import app.gnss2.StatusHandler;
import app.peripheral.GattPeripheral;
import app.peripheral.PeripheralConfiguration;
import app.prefs.AppPreferences;
import app.renderer.PointCloudNode;
import app.storage2.ProjectFiles;
import app.storage2.SubstringFileFilter;
import app.tracking.TrackingFrame;
import app.ui.actions.RetryActionRunnable;
import app.ui.actions.UploadDialog;
import app.ui.dispatch.ReportDialog;
import app.ui.dispatch.ReportDialogRunnable;
import checks.Preconditions2;
import bg.DynamicType;
import bg.RateOfChangeMessages;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import satellite.Angle;
import satellite.Characteristic;
import logging.Logger2;
import peripheral.logger.PeripheralLogger;

import java.io.File;
import java.nio.FloatBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * One class serves several callback interfaces. Every method casts target to the single type it
 * expects, and a mismatched target throws ClassCastException.
 */
public final class MultiCallback implements ConnectionManager.UiCallback,
        BluetoothSearchDialog.BluetoothSearchListener, RenameProjectDialog.RenameListener, FailedUploadDialog.ChoiceCallback,
        ProjectUploader.StatusUpdateListener, PointCloudNode.BufferCallback {
    public final int mode;
    public final Object target;

    public MultiCallback(Object obj, int mode) {
        this.mode = mode;
        this.target = obj;
    }

    /**
     * Only confirmation acts: a ReportDialogRunnable with mode 1 is run on the activity's UI
     * thread.
     */
    @Override
    public void onResult(boolean confirmed) {
        ReportDialog reportDialog = (ReportDialog) this.target;
        int zero = ReportDialog.ZERO;
        Objects.requireNonNull(reportDialog);
        if (confirmed) {
            reportDialog.activity.runOnUiThread(new ReportDialogRunnable(reportDialog, 1));
        }
    }

    /**
     * Both answers are posted to the main looper inside a RetryActionRunnable, which receives the
     * confirmed flag and decides what to do with it.
     */
    @Override
    public void onChoice(boolean confirmed) {
        UploadDialog uploadDialog = (UploadDialog) this.target;
        int zero = UploadDialog.ZERO;
        Objects.requireNonNull(uploadDialog);
        new Handler(Looper.getMainLooper()).post(new RetryActionRunnable(uploadDialog, confirmed));
    }

    /**
     * The batch is forwarded unchanged, including the given last index, to the mini map with the
     * controller's context. The tracking frame is not passed on.
     */
    @Override
    public void onBatchReady(FloatBuffer floatBuffer, FloatBuffer floatBuffer2, int size, int offset, int last, TrackingFrame trackingFrame, FloatVector3 floatVector3) {
        ArFrameController arFrameController = (ArFrameController) this.target;
        arFrameController.miniMap.updatePointCloud(floatBuffer, floatBuffer2, size, offset, last, floatVector3, arFrameController.context);
    }

    public void onBluetoothDeviceConnected(BluetoothDevice bluetoothDevice) {
        VidocConnectionFragment vidocConnectionFragment = (VidocConnectionFragment) this.target;
        // A null device skips all connection work, and only the Bluetooth dialog is dismissed.
        if (bluetoothDevice != null) {
            vidocConnectionFragment.viewModel.connectedLive.setValue(Boolean.TRUE);
            vidocConnectionFragment.showBluetoothAcquiring(bluetoothDevice.getName());
            Logger2.Tree tree = Logger2.tree;
            tree.log("viDoc bluetooth connection successfully -Starting peripheral", new Object[0]);
            // The fragment's connect runnable runs one second (1000 ms) after this call on its
            // handler.
            vidocConnectionFragment.connectHandler.postDelayed(vidocConnectionFragment.connectRunnable, 1000L);
            ConnectionManager connectionManager = ConnectionManager.INSTANCE;
            Context context = vidocConnectionFragment.context;
            // The subject is created lazily because the else branch publishes to it and the
            // subscription below reads it.
            if (connectionManager.stateSubject == null) {
                connectionManager.stateSubject = BehaviorSubject.create();
            }
            // The manager is reset and reopened before the new device is stored, so the later
            // check sees the state left by reset.
            connectionManager.reset();
            connectionManager.isClosed = false;
            connectionManager.bluetoothDevice = bluetoothDevice;
            // A new peripheral is built only when the manager is neither connected nor holding
            // one. Otherwise the existing setup is reused and CONNECT is emitted.
            if (!connectionManager.isConnected && connectionManager.peripheral == null) {
                RateOfChangeMessages messageRate = RateOfChangeMessages.HZ_10;
                int angleSetting = AppPreferences.INSTANCE.getInt(AppPreferences.vidocElevationAngle, connectionManager.context);
                // The saved elevation-angle setting picks the first Angle constant the predicate
                // matches. If none matches, the supplier's default angle is used.
                Angle angle = (Angle) Arrays.stream(Angle.values()).filter(new AngleMatchPredicate(angleSetting)).findFirst()
                        .orElseGet(DefaultAngleSupplier.INSTANCE);
                boolean glonass = connectionManager.isConstellationEnabled(Characteristic.GLONASS);
                boolean beiDou = connectionManager.isConstellationEnabled(Characteristic.BEI_DOU);
                boolean galileo = connectionManager.isConstellationEnabled(Characteristic.GALILEO);
                boolean qzss = connectionManager.isConstellationEnabled(Characteristic.QZSS);
                boolean sbas = connectionManager.isConstellationEnabled(Characteristic.SBAS);
                DynamicType dynamicType = DynamicType.PEDESTRIAN;
                // Configuration uses a 10 Hz message rate, the chosen angle, the five
                // constellation flags read from the manager, two fixed true flags and pedestrian
                // dynamics.
                PeripheralConfiguration configuration = new PeripheralConfiguration(messageRate, angle, glonass, beiDou, galileo, qzss, sbas, true, true, dynamicType);
                File logDirectory = ProjectFiles.getLogDirectory(context);
                Locale locale = Locale.getDefault();
                // The timestamp uses the default locale with second resolution, so two connections
                // within the same second produce the same file name.
                String fileName = "VigramSDK-"
                        + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", locale).format(new Date()) + ".csv";
                Uri uri = Uri.fromFile(new File(logDirectory, fileName));
                PeripheralLogger peripheralLogger = new PeripheralLogger(uri);
                BluetoothDevice device = connectionManager.bluetoothDevice;
                Preconditions2.checkNotNull(device, "peripheral");
                // The peripheral is assigned to the manager before initialize, initSubjects and
                // the observe calls, all of which reach it through the manager.
                connectionManager.peripheral = new GattPeripheral(device, peripheralLogger, configuration);
                tree.log("Init peripheral..");
                connectionManager.peripheral.initialize(context);
                connectionManager.initSubjects();
                File[] files = ProjectFiles.getLogDirectory(connectionManager.context).listFiles(new SubstringFileFilter("VigramSDK-"));
                // keep only the ten most recent log files
                if (files != null && files.length > 10) {
                    // Sorting by lastModified ascending puts the oldest files first. With 13 log
                    // files, subList(0, 3) deletes the three oldest and ten remain. With ten or
                    // fewer files, nothing is deleted.
                    ArrayList<File> list = (ArrayList<File>) Arrays.stream(files)
                            .sorted(Comparator.comparingLong(File::lastModified)).collect(Collectors.toList());
                    list.subList(0, list.size() - 10).forEach(ProjectFiles::delete);
                }
                // Status, error and incoming-signal handlers are each bound to the manager, so
                // peripheral events update the shared connection state.
                connectionManager.peripheral.observeStatus(new SolutionHandler(connectionManager));
                connectionManager.peripheral.observeErrors(new StatusHandler(connectionManager));
                connectionManager.peripheral.readSignal(new DataReceivedCallback(connectionManager));
            } else {
                // The state is stored on the manager and also emitted, so the subscription below
                // replays CONNECT to the new observer.
                ConnectionManager.ConnectionState state = connectionManager.connectionState = ConnectionManager.ConnectionState.CONNECT;
                connectionManager.stateSubject.onNext(state);
            }
            VidocStateObserver stateObserver = new VidocStateObserver(vidocConnectionFragment);
            // This check covers the path where the subject was never created above.
            if (connectionManager.stateSubject == null) {
                connectionManager.stateSubject = BehaviorSubject.create();
            }
            // The subject's current state reaches the fragment through the VidocStateObserver.
            BehaviorSubject stateRelay = connectionManager.stateSubject;
            Objects.requireNonNull(stateRelay);
            // The observer receives states on the main thread, while the subscription itself is set
            // up on a background scheduler (the inlined RxJava publish/autoConnect operators).
            stateRelay.publish().autoConnect().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(stateObserver);
        }
        // The dialog is dismissed on both paths, with or without a device.
        vidocConnectionFragment.bluetoothDialog.dismiss();
    }

    /**
     * target must be an ActivityCallbacks, or the cast throws.
     */
    public void onStatusUpdate(boolean success, int progress, boolean finished, String str, int code) {
        ((ActivityCallbacks) this.target).onUploadProgress(success, progress, finished, str, code);
    }
}
