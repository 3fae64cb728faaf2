package app.core;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.Cursor;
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
import callbacks.Receiver;
import callbacks.Transformer;
import checks.Preconditions2;
import completion.Completions;
import fallbacks.Fallbacks;
import gnss.Angle;
import gnss.Constellation;
import gnss.DynamicType;
import gnss.MessageRate;
import logging.Logger2;
import mainthread.MainThreadScheduler;
import operators.PublishStream;
import operators.SharedStream;
import peripheral.logger.PeripheralLogger;
import relays.StateRelay;
import schedulers.BackgroundSchedulers;
import text.StringUtils;
import upload.UploadTask;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.nio.FloatBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/**
 * One class serves several callback interfaces. Only apply consults mode; every other method casts
 * target to the single type it expects, and a mismatched target throws ClassCastException.
 */
public final class MultiCallback implements EventDatabase.CursorMapper, Transformer, ConnectionManager.UiCallback,
        BluetoothSearchDialog.BluetoothSearchListener, RenameProjectDialog.RenameListener, FailedUploadDialog.ResultListener,
        ProjectUploader.StatusUpdateListener, PointCloudNode.BufferCallback {
    public final int mode;
    public final Object target;

    public MultiCallback(Object obj, int mode) {
        this.mode = mode;
        this.target = obj;
    }

    @Override
    public void onResult(boolean confirmed) {
        // Only a confirmed result posts the runnable to the UI thread. A declined result does
        // nothing.
        ReportDialog reportDialog = (ReportDialog) this.target;
        int zero = ReportDialog.ZERO;
        Objects.requireNonNull(reportDialog);
        if (confirmed) {
            reportDialog.activity.runOnUiThread(new ReportDialogRunnable(reportDialog, 1));
        }
    }

    @Override
    public Object apply(Object object) {
        // Mode 1 groups cursor rows into the target map. Any other mode fails the target
        // TaskCompletionSource with the given throwable.
        switch (this.mode) {
            case 1:
                Map map = (Map) this.target;
                Cursor cursor = (Cursor) object;
                // Rows are grouped by column 0. For rows (5,a,b), (5,c,d) and (7,e,f), key 5 gets
                // two entries and key 7 gets one. An empty cursor leaves the map untouched.
                while (cursor.moveToNext()) {
                    // The long is boxed to Long for both get and put, so the map's keys must be
                    // Long for existing sets to be found.
                    long key = cursor.getLong(0);
                    Set set = (Set) map.get(key);
                    if (set == null) {
                        set = new HashSet();
                        map.put(key, set);
                    }
                    set.add(new EventDatabase.Entry(cursor.getString(1), cursor.getString(2), null));
                }
                // The result is written into the map, so the return value carries nothing.
                return null;
            default:
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.target;
                Throwable th = (Throwable) object;
                // setException accepts only Exception, so an Error or another Throwable is wrapped
                // in a RuntimeException first.
                if (th instanceof Exception) {
                    taskCompletionSource.setException((Exception) th);
                } else {
                    taskCompletionSource.setException(new RuntimeException(th));
                }
                // The failure travels through the task. The returned completion itself finishes
                // normally.
                return Completions.complete();
        }
    }

    @Override
    public void onChoice(boolean confirmed) {
        UploadDialog uploadDialog = (UploadDialog) this.target;
        int zero = UploadDialog.ZERO;
        Objects.requireNonNull(uploadDialog);
        // Posting to the main looper makes the retry run on the main thread whatever thread
        // delivered the choice.
        new Handler(Looper.getMainLooper()).post(new RetryActionRunnable(uploadDialog, confirmed));
    }

    @Override
    public void onBatchReady(FloatBuffer floatBuffer, FloatBuffer floatBuffer2, int size, int offset, int last, TrackingFrame trackingFrame, FloatVector3 floatVector3) {
        ArFrameController arFrameController = (ArFrameController) this.target;
        arFrameController.miniMap.render(floatBuffer, floatBuffer2, size, offset, last, floatVector3, arFrameController.context);
    }

    /**
     * A null device skips all connection work and only dismisses the connecting dialog.
     */
    public void onBluetoothDeviceConnected(BluetoothDevice bluetoothDevice) {
        VidocConnectionFragment vidocConnectionFragment = (VidocConnectionFragment) this.target;
        if (bluetoothDevice != null) {
            vidocConnectionFragment.viewModel.bluetoothConnected.k(Boolean.TRUE);
            vidocConnectionFragment.showBluetoothAcquiring(bluetoothDevice.getName());
            Logger2.Tree tree = Logger2.tree;
            tree.log("viDoc bluetooth connection successfully -Starting peripheral", new Object[0]);
            // connectRunnable is scheduled to run one second later, at 1000 ms.
            vidocConnectionFragment.connectHandler.postDelayed(vidocConnectionFragment.connectRunnable, 1000L);
            ConnectionManager connectionManager = ConnectionManager.INSTANCE;
            Context context = vidocConnectionFragment.context;
            // The relay is created lazily because the else branch publishes to it and the
            // subscription below reads it.
            if (connectionManager.stateRelay == null) {
                connectionManager.stateRelay = new StateRelay<>();
            }
            // State is reset, the cancel flag cleared and the device recorded before any
            // peripheral is built from it.
            connectionManager.reset();
            connectionManager.cancelled = false;
            connectionManager.device = bluetoothDevice;
            // A new peripheral is built only when nothing is connected and none exists. Otherwise
            // the existing connection is reported as CONNECT.
            if (!connectionManager.connected && connectionManager.peripheral == null) {
                MessageRate messageRate = MessageRate.HZ_10;
                int angleSetting = AppPreferences.INSTANCE.getInt(AppPreferences.ANGLE_KEY, connectionManager.context);
                // If no Angle matches the stored preference, the default supplier provides one.
                Angle angle = (Angle) Arrays.stream(Angle.values()).filter(new AngleMatchPredicate(angleSetting)).findFirst()
                        .orElseGet(DefaultAngleSupplier.INSTANCE);
                boolean glonass = connectionManager.isEnabled(Constellation.GLONASS);
                boolean beiDou = connectionManager.isEnabled(Constellation.BEI_DOU);
                boolean galileo = connectionManager.isEnabled(Constellation.GALILEO);
                boolean qzss = connectionManager.isEnabled(Constellation.QZSS);
                boolean sbas = connectionManager.isEnabled(Constellation.SBAS);
                DynamicType dynamicType = DynamicType.PEDESTRIAN;
                PeripheralConfiguration configuration = new PeripheralConfiguration(messageRate, angle, glonass, beiDou, galileo, qzss, sbas, true, true, dynamicType);
                File logDirectory = ProjectFiles.getLogDirectory(context);
                Locale locale = Locale.getDefault();
                // The timestamp resolves to the second, so two connections within the same second
                // produce the same file name.
                String fileName = StringUtils.concat("VigramSDK-",
                        new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", locale).format(new Date()), ".csv");
                Uri uri = Uri.fromFile(new File(logDirectory, fileName));
                PeripheralLogger peripheralLogger = new PeripheralLogger(uri);
                BluetoothDevice device = connectionManager.device;
                Preconditions2.checkNotNull(device, "peripheral");
                connectionManager.peripheral = new GattPeripheral(device, peripheralLogger, configuration);
                tree.log("Init peripheral..");
                connectionManager.peripheral.connect(context);
                connectionManager.startObserving();
                File[] files = ProjectFiles.getLogDirectory(connectionManager.context).listFiles(new SubstringFileFilter("VigramSDK-"));
                // keep only the ten most recent log files
                if (files != null && files.length > 10) {
                    ArrayList<File> list = (ArrayList<File>) Arrays.stream(files)
                            .sorted(Comparator.comparingLong(File::lastModified)).collect(Collectors.toList());
                    // The list is sorted oldest first. With 13 files, subList(0, 3) holds the
                    // three oldest, and those are deleted.
                    list.subList(0, list.size() - 10).forEach(ProjectFiles::delete);
                }
                connectionManager.peripheral.setSolutionHandler(new SolutionHandler(connectionManager));
                connectionManager.peripheral.setStatusHandler(new StatusHandler(connectionManager));
                connectionManager.peripheral.setDataCallback(new DataReceivedCallback(connectionManager));
            } else {
                ConnectionManager.State state = connectionManager.state = ConnectionManager.State.CONNECT;
                connectionManager.stateRelay.publish(state);
            }
            VidocStateObserver stateObserver = new VidocStateObserver(vidocConnectionFragment);
            // This check covers the path where the relay was never created above.
            if (connectionManager.stateRelay == null) {
                connectionManager.stateRelay = new StateRelay<>();
            }
            StateRelay stateRelay = connectionManager.stateRelay;
            Objects.requireNonNull(stateRelay);
            PublishStream.Config config = PublishStream.DEFAULT_CONFIG;
            AtomicReference reference = new AtomicReference<>();
            PublishStream.Connection connection = new PublishStream.Connection<>(reference, config);
            PublishStream publishStream = new PublishStream<>(connection, stateRelay, reference, config);
            Receiver noOp = Fallbacks.NO_OP;
            // The observer receives relay states on the main thread, while the subscription itself
            // is set up on a background scheduler.
            new SharedStream<>(publishStream, 1, noOp).subscribeOn(BackgroundSchedulers.BACKGROUND).observeOn(MainThreadScheduler.get()).subscribe(stateObserver);
        }
        // The dialog is dismissed in every case, including when the device is null.
        vidocConnectionFragment.connectingDialog.dismiss();
    }

    /**
     * target must implement both ProgressListener and ActivityCallbacks, or the casts throw.
     */
    public void onStatusUpdate(boolean success, int progress, boolean finished, String str, int code) {
        ((ActivityCallbacks) (UploadTask.ProgressListener) this.target).onUploadProgress(success, progress, finished, str, code);
    }
}
