/*
 * Runs a dialog that walks through linking an RTK receiver over Bluetooth, validating NTRIP caster
 * settings, choosing a mountpoint, a coordinate system and antenna offsets, and then connecting.
 * Screen state lives in a ConnectionViewModel whose LiveData fields drive the views through
 * observers registered in onCreateView. The process-wide ConnectionManager singleton holds the
 * scanner session, the device, the mountpoints and the connection parameters. onStart restores
 * saved preferences into the view model and subscribes to the manager's history subject, and
 * onResume starts a Bluetooth scan that repeats every 10 seconds while no connection is active.
 * onDestroy clears both handlers and stops the scan and the timeout, and an already active
 * connection locks every input behind an overlay.
 */
package app.calibration;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.gardelio.R;
import com.gardelio.location.LocationRecorder;

import app.project3d.DeferredAction;

import analytics.AppStatus;

import app.binding.BaseSettingsBinding;

import bluetooth.BluetoothScanner;

import app.callbacks.DialogActionTask;
import app.callbacks.LiveDataObserver;
import app.callbacks.PanelActionDispatcher;
import app.callbacks.ProjectActionDispatcher;
import app.callbacks.ActionDispatcher3;

import kotlin.jvm.internal.Intrinsics;

import androidx.core.content.ContextCompat;

import app.gcp3.GcpLinkClickAction;
import app.gcp3.GcpTagClickAction;

import app.dialogs.BluetoothSearchDialog;
import app.dialogs.CrsSearchDialog;
import app.dialogs.MountPointParams;
import app.dialogs.MountPointSearchDialog;
import app.dialogs.SatelliteInfoDialog;
import app.dialog2.OffsetInfoDialog;

import display.DisplayUtils;

import app.gnss2.ConnectionManager;
import gnss.ScanResultHandler;

import app.gnss2.NtripResponseCallback;

import input.TextFocusWatcher;

import logging.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.newsite.ViewUpdateObserver;

import app.gnss.AntennaOffset;
import app.gnss.Mountpoint;
import app.gnss.MountpointMapper;


import io.reactivex.Observable;

import io.reactivex.plugins.RxJavaPlugins;

import app.prefs.AppPreferences;


import app.ui.dispatch.NtripStatusObserver;
import app.ui.dispatch.IxtaNixObserver;
import app.ui.dispatch.TextUpdateObserver;

import app.ui.actions.SatelliteTextObserver;

import io.reactivex.schedulers.Schedulers;

import app.gcp.ValueObserver;

import io.reactivex.subjects.BehaviorSubject;

import io.reactivex.disposables.Disposable;

import app.tasks.ExecutorRunnable;

import app.format.UnitConverter;

import util.WindowUtils;

import views.ViewHelpers;

import ui.DecimalInputFilter;
import ui.PressFadeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Dialog that sets up the viDoc RTK connection.
 */
public class VidocConnectionFragment extends DialogFragment {
    public static final int DEFAULT_FLAG = 0;

    // UI Elements
    public ConstraintLayout mainLayout;

    /**
     * The view references below stay null until onCreateView looks them up, so methods that touch
     * them, such as setInputsEnabled, updateNtripValidation and applyOrientation, must run only
     * after the view exists.
     */
    public TextView cancelText;
    public ConstraintLayout crsLayout;
    public TextView crsTitle;
    public TextView crsSubtitle;
    public ImageView crsInformation;
    public ImageView crsCheck;
    public ImageView ntripCheck;

    /**
     * Made visible in onStart when the manager already has an active connection, covering the
     * locked inputs.
     */
    public View disableOverlay;
    public TextView offsetTitle;
    public ImageView offsetInformation;


    // Bluetooth Scan
    public ConstraintLayout bluetoothLayout;
    public TextView bluetoothTitle;
    public TextView bluetoothSubtitle;
    /**
     * Visible while startBluetoothSearch is searching, and hidden again by showBluetoothConnected.
     */
    public ProgressBar bluetoothProgress;
    /**
     * Tinted gray while searching and green once the receiver is connected.
     */
    public ImageView bluetoothCheck;

    // NTrip
    public ProgressBar connectProgress;
    /**
     * The four NTRIP fields share inputWatcher for text and focus events, and setInputsEnabled
     * locks and unlocks them together with connectProgress.
     */
    public EditText ntripHostnameEdit;
    public EditText ntripPortEdit;
    public EditText ntripUsernameEdit;
    public EditText ntripPasswordEdit;
    public Button validateButton;

    // Mountpoint
    public ConstraintLayout mountpointLayout;
    public TextView mountpointTitle;
    public TextView mountpointSubtitle;
    public ImageView mountpointCheck;


    // Antenna offsets
    public EditText offsetXEdit;
    public EditText offsetYEdit;
    public EditText offsetZEdit;

    // Satellite constellation Section
    public ConstraintLayout satelliteLayout;
    public TextView satelliteTitle;
    public TextView satelliteAngle;

    // Connect
    public TextView connectText;

    /**
     * Resized by applyOrientation whenever it is non-null.
     */
    public SatelliteInfoDialog sitesListView;
    /**
     * Created by showSitesDialog, then resized on every orientation change while it is non-null.
     */
    public MountPointSearchDialog sitesDialog;

    /**
     * Set in onAttach, and read by most methods for colors, strings and the activity, so those
     * methods need the fragment attached first.
     */
    public Context context;

    /**
     * Created with no Looper argument, so it binds to the thread that constructs the fragment. It
     * runs the 10-second rescan loop and is cleared in onDestroy.
     */
    public final Handler scanHandler = new Handler();
    /**
     * Obtained in onCreateView from a ViewModelProvider scoped to this fragment, so the same
     * instance survives configuration changes.
     */
    public ConnectionViewModel viewModel;

    /**
     * Captured through doOnSubscribe in onStart and disposed in onStop, so each start and stop
     * pair holds exactly one history subscription.
     */
    private Disposable historyDisposable;

    /**
     * Like crsDialog below, it is resized in applyOrientation only while it is non-null.
     */
    public BluetoothSearchDialog bluetoothDialog;
    public CrsSearchDialog crsDialog;

    /**
     * onResume posts the first run of this runnable, which then calls startScan every 10000 ms.
     * The loop ends once the fragment is detached or the view model flag is set;
     * showBluetoothConnected sets that flag, so the loop stops at its next tick.
     */
    public final Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            if (isDetached()) return;
            if (viewModel.isFlagSet()) return;

            startScan();
            // Reposting itself is what forms the loop; only the two early returns above or
            // removeCallbacksAndMessages in onDestroy break it.
            scanHandler.postDelayed(this, 10000);
        }
    };

    /**
     * Cleared in onDestroy together with scanHandler.
     */
    public final Handler connectHandler = new Handler();

    /**
     * Checks ConnectionManager.isClosed once a second and restarts the Bluetooth search as soon as
     * it turns true. After that restart, or after detaching, the runnable does not post itself
     * again.
     */
    public final Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            if (isDetached()) return;
            if (ConnectionManager.INSTANCE.isClosed) {
                startBluetoothSearch();
            } else {
                connectHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Edits made in a focused NTRIP field while no connection is active clear the labels flag,
     * disable calibration and blank the mountpoint name, so a changed entry has to be validated
     * again.
     */
    public TextFocusWatcher inputWatcher = new TextFocusWatcher() {

        // Holds the focus state last reported by any of the four fields, so text changed while no
        // field has focus is ignored.
        public boolean focused = false;

        @Override
        public void afterTextChanged(Editable editable) {
            if (!focused) return;
            ConnectionManager manager = ConnectionManager.INSTANCE;
            if (!manager.isActive) {
                // sectionFlagsLive may hold no value yet. In that case a fresh ViewFlags is used, so
                // the label flag is still written and published.
                ConnectionViewModel.ViewFlags flags = viewModel.sectionFlagsLive.getValue();
                if (flags == null) {
                    flags = viewModel.new ViewFlags();
                }
                // Setting showLabels to false makes the flags observer call
                // updateNtripValidation(false). That call recomputes whether the validate button
                // may be enabled.
                flags.showLabels = false;
                viewModel.sectionFlagsLive.setValue(flags);
                if (!manager.isActive) {
                    viewModel.calibrationEnabledLive.setValue(Boolean.FALSE);
                    viewModel.mountPointNameLive.setValue("");
                }
            }
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            focused = hasFocus;
            // When a field loses focus, its parent gets a red border if the field is empty and the
            // plain rounded background otherwise. The cast expects each NTRIP field to sit
            // directly inside a ConstraintLayout.
            if (!hasFocus) {
                EditText editText = (EditText) view;
                ConstraintLayout vg = (ConstraintLayout) view.getParent();
                vg.setBackgroundResource(editText.getText()
                        .toString()
                        .equals("") ? R.drawable.round_corners_search_red_border : R.drawable.round_corners_search);
            }
        }
    };

    /**
     * When a shared location exists, the manager's mountPoints list is reordered by distance
     * from it. The dialog receives the sites list as passed in.
     */
    public void showSitesDialog(List<Mountpoint> sites) {
        Location location = LocationRecorder.sharedLocation;
        if (location != null) {
            ConnectionManager.INSTANCE.mountPoints.sort(new DistanceComparator(location));
        }

        sitesDialog = new MountPointSearchDialog(
                ConnectionManager.INSTANCE.findActivity(context),
                sites,
                LocationRecorder.sharedLocation);

        // Selections made in the dialog go to the view model's clientListener.
        sitesDialog.listener = viewModel.clientListener;

        sitesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        // Back presses and outside touches do not close this dialog.
        sitesDialog.setCancelable(false);
        sitesDialog.setCanceledOnTouchOutside(false);
        sitesDialog.show();
        // Sized after show() for the current orientation; applyOrientation resizes it again on
        // every rotation.
        sitesDialog.resizeDialog(context.getResources().getConfiguration().orientation);
    }

    /**
     * Pass false while an NTRIP request is in flight, which shows the progress bar and locks the
     * four NTRIP fields. Pass true to hide the bar and unlock them again; the offset fields are
     * left as they are.
     */
    public void setInputsEnabled(boolean enabled) {
        connectProgress.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);

        ntripHostnameEdit.setEnabled(enabled);
        ntripPortEdit.setEnabled(enabled);
        ntripUsernameEdit.setEnabled(enabled);
        ntripPasswordEdit.setEnabled(enabled);
    }

    /**
     * Resets the manager and puts the Bluetooth row back into its searching state, then starts a
     * scan. The row shows no device name, a gray check and a visible progress bar, and it cannot
     * be tapped. Clearing the view model flag is what allows scanRunnable to call startScan again.
     */
    public void startBluetoothSearch() {
        ConnectionManager.INSTANCE.reset();

        bluetoothTitle.setText(R.string.general_none);
        bluetoothSubtitle.setText(R.string.rtk_bluetooth_searching);

        bluetoothProgress.setVisibility(View.VISIBLE);
        bluetoothCheck.setColorFilter(ContextCompat.getColor(context, R.color.colorGrayDisable));

        viewModel.setFlag(false);
        bluetoothLayout.setEnabled(false);

        // With connectedLive set to FALSE, updateNtripValidation keeps the validate button
        // disabled until a receiver is linked.
        viewModel.connectedLive.setValue(Boolean.FALSE);

        startScan();
    }

    /**
     * With no adapter, or with Bluetooth off, this only logs and no scan starts. If a scanner and
     * a device both exist, the device list is only refreshed. Otherwise a new scanner replaces
     * manager.session.
     */
    public void startScan() {
        ConnectionManager manager = ConnectionManager.INSTANCE;
        // The ExecutorRunnable of kind 10 receives device-list changes for this fragment, both
        // directly and through the scanner's ScanResultHandler.
        ExecutorRunnable callback = new ExecutorRunnable(this, 10);
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null) {
            Logger.logger.log("viDoc connection dialog: Bluetooth is not supported on this device", new Object[0]);
        } else if (!defaultAdapter.isEnabled()) {
            Logger.logger.log("viDoc connection dialog: Bluetooth is not enabled on this device", new Object[0]);
        } else if (manager.session != null && manager.bluetoothDevice != null) {
            callback.onDevicesChanged();
        } else {
            // Offer the last known device before a new scan is started
            BluetoothDevice device = manager.bluetoothDevice;
            // The contains check stops the last known device from being listed twice across the
            // scans that scanRunnable repeats.
            if (device != null && !manager.foundDevices.contains(device)) {
                manager.foundDevices.add(manager.bluetoothDevice);
                callback.onDevicesChanged();
            }
            Activity activity = manager.findActivity(context);
            // Intrinsics.checkNotNull turns a null activity or context into an immediate
            // NullPointerException that names the value, instead of a later failure inside the
            // scanner.
            Intrinsics.checkNotNull(activity, "activity");
            Intrinsics.checkNotNull(context, "context");
            BluetoothScanner scanner = new BluetoothScanner(context, activity);
            // Replaces any previous session on the manager; the listener is attached only after
            // startScan has returned.
            manager.session = scanner;
            scanner.startScan();
            Logger.logger.log("Vidoc: Start scan", new Object[0]);
            manager.session.setOnDevicesChangedListener(new ScanResultHandler(manager, callback));
        }
    }

    /**
     * Keeps the context for later use, marks the manager as CONNECTING and points the manager's
     * context at the host activity.
     */
    @Override
    public void onAttach(Context context1) {
        super.onAttach(context1);
        context = context1;

        ConnectionManager.INSTANCE.connectionStatus = AppStatus.CONNECTING;
        ConnectionManager.INSTANCE.context = getActivity();
    }

    /**
     * On rotation only the size of the dialog and of its child dialogs changes; the views are not
     * rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig.orientation);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflated with a null parent and without attaching, because the returned root becomes the
        // fragment's view.
        BaseSettingsBinding binding = DataBindingUtil.inflate(inflater, R.layout.activity_vidoc_connection, null, false);
        viewModel = new ViewModelProvider(this).get(ConnectionViewModel.class);

        // Each observer uses this fragment as its lifecycle owner, so it receives updates only
        // while the fragment is started and is removed when the fragment is destroyed.
        viewModel.connectionStateLive.observe(this, new IxtaNixObserver(this, 2));
        viewModel.antennaOffsetLive.observe(this, new ValueObserver(this, 2));
        // An active connection marks all four sections as done before the flags observer is
        // attached, so the first value that observer receives already reflects them.
        if (ConnectionManager.INSTANCE.isActive) {
            viewModel.sectionFlagsLive.setValue(viewModel.new ViewFlags(true, true, true, true));
        }
        // showLabels drives the validate button: true shows the validated state, and false
        // recomputes whether a validation may be tried.
        viewModel.sectionFlagsLive.observe(this, flags -> updateNtripValidation(flags.showLabels));

        viewModel.getNtripParamsLive().observe(this, new TextUpdateObserver(this, 1));

        viewModel.validationLive.observe(this, new NtripStatusObserver(this, 1));

        viewModel.calibrationEnabledLive.observe(this, enabled -> setConnectButtonEnabled(enabled));
        viewModel.inputCrsLive.observe(this, new LiveDataObserver(this, 4));
        viewModel.mountPointNameLive.observe(this, new ViewUpdateObserver(this, 2));

        viewModel.angleDataLive.observe(this, new SatelliteTextObserver(this, 1));

        viewModel.readinessLive.observe(this, new app.ui.actions.ValueObserver(this, 1));

        // Lets expressions in the layout read the view model.
        binding.setViewModel(viewModel);

        View view = binding.getRoot();

        // getDialog() is null when the fragment is not shown as a dialog, so the transparent
        // window background is set only in dialog mode.
        if (getDialog() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources()
                    .getColor(R.color.transparent, context.getTheme())));
        }

        crsTitle = view.findViewById(R.id.textView_vidoc_crs_title);
        crsSubtitle = view.findViewById(R.id.textView_vidoc_crs_subtitle);
        crsLayout = view.findViewById(R.id.constraintlayout_vidoc_crs);
        crsInformation = view.findViewById(R.id.imageview_vidoc_input_cs_information);
        crsCheck = view.findViewById(R.id.imageview_vidoc_crs_check);
        ntripCheck = view.findViewById(R.id.imageview_vidoc_ntrip_check);
        cancelText = view.findViewById(R.id.textview_vidoc_cancel);

        // Bluetooth Scan
        bluetoothLayout = view.findViewById(R.id.constraintlayout_vidoc_bluetooth);
        bluetoothTitle = view.findViewById(R.id.textView_vidoc_bluetooth_title);
        bluetoothSubtitle = view.findViewById(R.id.textView_vidoc_bluetooth_sub_title);
        bluetoothProgress = view.findViewById(R.id.progressbar_sites_load_upload);
        bluetoothCheck = view.findViewById(R.id.imageview_vidoc_bluetooth_check);

        connectProgress = view.findViewById(R.id.progressbar_vidoc_connection_connect);

        // NTrip
        ntripHostnameEdit = view.findViewById(R.id.edittext_vidoc_ntrip_hostname);
        ntripPortEdit = view.findViewById(R.id.edittext_vidoc_ntrip_portnumber);
        ntripUsernameEdit = view.findViewById(R.id.edittext_vidoc_ntrip_username);
        ntripPasswordEdit = view.findViewById(R.id.edittext_vidoc_ntrip_password);

        validateButton = view.findViewById(R.id.button_vidoc_ntrip_validate);

        // Mountpoint
        mountpointTitle = view.findViewById(R.id.textView_vidoc_mountpoint_title);
        mountpointSubtitle = view.findViewById(R.id.textView_vidoc_mountpoint_subtitle);
        mountpointCheck = view.findViewById(R.id.imageview_vidoc_mountpoint_check);
        mountpointLayout = view.findViewById(R.id.constraintlayout_vidoc_mountpoint);

        // Connect
        connectText = view.findViewById(R.id.textview_vidoc_connect);

        // Input
        offsetXEdit = view.findViewById(R.id.edittext_vidoc_offset_X);
        offsetXEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3)});

        offsetYEdit = view.findViewById(R.id.edittext_vidoc_offset_Y);
        offsetYEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3)});

        offsetZEdit = view.findViewById(R.id.edittext_vidoc_offset_Z);
        offsetZEdit.setFilters(new InputFilter[]{new DecimalInputFilter(3)});

        // Tooltip
        offsetInformation = view.findViewById(R.id.imageview_vidoc_offset_information);
        disableOverlay = view.findViewById(R.id.view_vidoc_disable);
        offsetTitle = view.findViewById(R.id.textview_vidoc_offset_title);

        mainLayout = view.findViewById(R.id.constraint_layout_main_vidoc);
        ScrollView scrollView = view.findViewById(R.id.scrollview_vidoc);

        // Because all four NTRIP fields share one watcher, its focused flag reflects whichever
        // field last gained or lost focus.
        ntripHostnameEdit.addTextChangedListener(inputWatcher);
        ntripHostnameEdit.setOnFocusChangeListener(inputWatcher);

        ntripPortEdit.addTextChangedListener(inputWatcher);
        ntripPortEdit.setOnFocusChangeListener(inputWatcher);

        ntripUsernameEdit.addTextChangedListener(inputWatcher);
        ntripUsernameEdit.setOnFocusChangeListener(inputWatcher);

        ntripPasswordEdit.addTextChangedListener(inputWatcher);
        ntripPasswordEdit.setOnFocusChangeListener(inputWatcher);

        // Starts hidden; setInputsEnabled(false) shows it while validation runs.
        connectProgress.setVisibility(View.INVISIBLE);

        UnitConverter presenter = new UnitConverter();
        // The offset title includes the distance unit label supplied by UnitConverter.
        offsetTitle.setText(context.getString(R.string.rtk_offset_title, presenter.getDistanceLabel(context.getResources())));

        // angles view
        satelliteLayout = view.findViewById(R.id.constraintlayout_vidoc_satellite);
        satelliteAngle = view.findViewById(R.id.textView_vidoc_satellite_angle);
        satelliteTitle = view.findViewById(R.id.textView_vidoc_satellite_title);

        // Actions
        validateButton.setOnTouchListener(new PressFadeListener(() -> {
            // As the NTRIP callbacks of app.gnss2 expect: a valid entry is sent to the caster for
            // its mount points, and NtripResponseCallback reports to ExecutorRunnable kind 10.
            MountPointParams params = new MountPointParams(ConnectionViewModel.readText(ntripHostnameEdit),
                    ConnectionViewModel.readFloat(ntripPortEdit).intValue(), ConnectionViewModel.readText(ntripUsernameEdit),
                    ConnectionViewModel.readText(ntripPasswordEdit));
            // intValue drops any fraction of the parsed port, so 2101.7 becomes 2101.
            ConnectionManager.ValidationResult result = ConnectionManager.validateConnection(params.host, params.port, params.mountPoint, params.password);
            // A failed check is published to validationLive for NtripStatusObserver and nothing is
            // sent, so the inputs stay enabled.
            if (result != ConnectionManager.ValidationResult.VALID) {
                viewModel.validationLive.setValue(result);
                return;
            }
            // The inputs are locked before the request goes out, so the entry cannot change while
            // the caster answers.
            setInputsEnabled(false);
            viewModel.ntripParamsLive.setValue(params);
            ConnectionManager manager = ConnectionManager.INSTANCE;
            manager.setConnectionParams(params.host, params.port, params.mountPoint, params.password);
            manager.correctionSource.mountpoints(manager.connectionParams, new NtripResponseCallback(manager, new ExecutorRunnable(this, 10)));
        }));
        offsetInformation.setOnTouchListener(new PressFadeListener(() -> new OffsetInfoDialog(ConnectionManager.INSTANCE.findActivity(context), OffsetInfoDialog.OffsetInfoType.VIDOC).show()));
        crsInformation.setOnTouchListener(new PressFadeListener(new GcpTagClickAction(this, 1)));
        crsLayout.setOnTouchListener(new PressFadeListener(new GcpLinkClickAction(this, 1)));
        connectText.setOnTouchListener(new PressFadeListener(new ProjectActionDispatcher(this, 2)));
        cancelText.setOnTouchListener(new PressFadeListener(new DeferredAction(this, 2)));
        bluetoothLayout.setOnTouchListener(new PressFadeListener(new PanelActionDispatcher(this, 4)));
        mountpointLayout.setOnTouchListener(new PressFadeListener(new DialogActionTask(this, 5)));
        satelliteLayout.setOnTouchListener(new PressFadeListener(new ActionDispatcher3(this, 6)));

        WindowUtils.setup(this);
        viewModel.loadAngles(context);

        return view;
    }

    /**
     * Both handlers are cleared first, so no queued scan or connect check runs after the manager's
     * scan and timeout have been stopped.
     */
    @Override
    public void onDestroy() {
        scanHandler.removeCallbacksAndMessages(null);
        connectHandler.removeCallbacksAndMessages(null);

        ConnectionManager.INSTANCE.stopScan();

        ConnectionManager.INSTANCE.cancelTimeout();

        super.onDestroy();
    }

    /**
     * Scanning happens only when no connection is active: one scan runs at once and scanRunnable
     * repeats it every 10 seconds. firstRun is set to false on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!ConnectionManager.INSTANCE.isActive) {
            startScan();

            scanHandler.postDelayed(scanRunnable, 10000);
        }

        viewModel.firstRun = false;
    }

    /**
     * Disposes the history subscription made in onStart and clears the reference, so the next
     * onStart creates a fresh one.
     */
    @Override
    public void onStop() {
        if (historyDisposable != null) {
            historyDisposable.dispose();
            historyDisposable = null;
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        // On every start, the method resizes for the current orientation, rebuilds the view model
        // state from saved preferences and then subscribes to the manager's history.
        super.onStart();

        if (getActivity() != null) {
            applyOrientation(getActivity().getResources().getConfiguration().orientation);
        }

        ConnectionViewModel model = viewModel;

        AntennaOffset antennaOffset = new AntennaOffset(context);

        AppPreferences settings = AppPreferences.INSTANCE;
        MountPointParams params = settings.getNtripConfig(context);
        Pair<Integer, String> cs = new Pair<>(
                settings.getIntPref(AppPreferences.inputCsCode, context),
                settings.getStringPref(AppPreferences.inputCsName, context));

        String mountPoint = settings.getStringPref(settings.ntripMountpoint, context);

        List<Mountpoint> categories;

        // Mountpoints come from the manager when it holds any, mapped to the dialog type.
        // Otherwise they come from the saved ';'-separated list, so "A;B" gives two entries built
        // from their names, and a missing or empty string gives an empty list.
        List<ntrip.Mountpoint> points = ConnectionManager.INSTANCE.mountPoints;
        if (points != null && points.size() != 0) {
            categories = points.stream()
                    .map(MountpointMapper.INSTANCE)
                    .collect(Collectors.toList());
        } else {
            String mString = settings.getStringPref(settings.ntripMountpointList, context);
            if (mString != null && mString.length() != 0) {
                categories = Arrays.stream(mString.split(";"))
                        .map(Mountpoint::new)
                        .collect(Collectors.toList());
            } else {
                categories = new ArrayList<>();
            }
        }

        // Existing flags are reused, and this method only switches them on and never off, so a
        // restart cannot undo sections that are already marked.
        ConnectionViewModel.ViewFlags settingsFlags = model.sectionFlagsLive.getValue() == null ?
                model.new ViewFlags() :
                model.sectionFlagsLive.getValue();

        // The offsets are published only when all three are saved. A partial set leaves
        // antennaOffsetLive untouched.
        if (antennaOffset.offsetX != null && antennaOffset.offsetY != null && antennaOffset.offsetZ != null) {
            model.antennaOffsetLive.setValue(antennaOffset);
        }

        // Saved NTRIP parameters reach the manager and ntripParamsLive only when they validate.
        // Calibration, labels and angles also need a saved mountpoint and a non-empty mountpoint
        // list.
        if (ConnectionManager.validateConnection(params.host, params.port, params.mountPoint, params.password) == ConnectionManager.ValidationResult.VALID) {
            ConnectionManager.INSTANCE.setConnectionParams(
                    params.host, params.port, params.mountPoint, params.password);

            model.ntripParamsLive.setValue(params);

            if (mountPoint != null && !mountPoint.isEmpty()
                    && categories != null && !categories.isEmpty()) {
                model.calibrationEnabledLive.setValue(Boolean.TRUE);
                model.validationLive.setValue(ConnectionManager.ValidationResult.VALID);

                settingsFlags.showLabels = true;

                model.mountPointNameLive.setValue(mountPoint);
                settingsFlags.showAngles = true;
            }
        }

        // A code of 0 or below, or a missing or empty name, leaves inputCrsLive unset and
        // showLevel unchanged. A code of 12 with a non-empty name sets both.
        if (cs.first > 0 && cs.second != null && !cs.second.isEmpty()) {
            model.inputCrsLive.setValue(cs);
            settingsFlags.showLevel = true;
        }

        // Published once after all the checks, so the flags observer runs a single time for the
        // restored state.
        model.sectionFlagsLive.setValue(settingsFlags);

        ConnectionObserver observer = new ConnectionObserver(model);
        ConnectionManager manager = ConnectionManager.INSTANCE;
        // The subject is created lazily and kept on the manager, so this subscription receives
        // whatever is emitted to it later.
        if (manager.historySubject == null) {
            manager.historySubject = BehaviorSubject.create();
        }
        // Subscription happens on the io scheduler, and items are delivered on the Android main
        // thread.
        Observable subscription = manager.historySubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // Only null pointer exceptions may leave the subscription call
        try {
            // skip(1) drops the value a BehaviorSubject replays on subscription, so the observer
            // sees only changes made after this start.
            subscription.skip(1).doOnSubscribe(d -> historyDisposable = (Disposable) d).subscribe(observer);
        } catch (NullPointerException e) {
            throw e;
        } catch (Throwable e) {
            // Any other throwable first passes through WindowUtils.throwIfFatal and then goes to
            // RxJavaPlugins.onError. After that it leaves wrapped in a NullPointerException that
            // keeps the original as its cause.
            WindowUtils.throwIfFatal(e);
            RxJavaPlugins.onError(e);
            NullPointerException wrapped = new NullPointerException("Actually not, but can't throw other exceptions due to RS");
            wrapped.initCause(e);
            throw wrapped;
        }

        // With an active connection, every input and tappable section is locked: fields lose
        // focusability, the validate button and section rows are disabled, and the overlay is
        // shown. Nothing in this class reverses the lock, so it lasts for the life of these views.
        if (manager.isActive) {
            ViewHelpers.setFocusState(offsetXEdit, false, false, false);
            ViewHelpers.setFocusState(offsetYEdit, false, false, false);
            ViewHelpers.setFocusState(offsetZEdit, false, false, false);

            ViewHelpers.setFocusState(ntripHostnameEdit, false, false, false);
            ViewHelpers.setFocusState(ntripPortEdit, false, false, false);
            ViewHelpers.setFocusState(ntripUsernameEdit, false, false, false);
            ViewHelpers.setFocusState(ntripPasswordEdit, false, false, false);

            validateButton.setFocusable(false);
            validateButton.setFocusableInTouchMode(false);
            validateButton.setEnabled(false);

            bluetoothLayout.setFocusable(false);
            bluetoothLayout.setFocusableInTouchMode(false);
            bluetoothLayout.setEnabled(false);

            mountpointLayout.setFocusable(false);
            mountpointLayout.setFocusableInTouchMode(false);
            mountpointLayout.setEnabled(false);

            satelliteLayout.setFocusable(false);
            satelliteLayout.setFocusableInTouchMode(false);
            satelliteLayout.setEnabled(false);

            crsLayout.setFocusable(false);
            crsLayout.setFocusableInTouchMode(false);
            crsLayout.setEnabled(false);

            disableOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callers pass whether a connection exists: true shows a red disconnect label and false an
     * accent-colored connect label.
     */
    public final void updateConnectButton(boolean exists) {
        connectText.setText(exists ? R.string.general_disconnect : R.string.general_connect);
        connectText.setTextColor(exists ? context.getColor(R.color.colorRed) : context.getColor(R.color.colorAccent));
    }

    /**
     * Driven by calibrationEnabledLive; half alpha marks the disabled state.
     */
    public final void setConnectButtonEnabled(boolean enabled) {
        connectText.setAlpha(enabled ? 1.0f : 0.5f);
        connectText.setEnabled(enabled);
    }

    /**
     * Setting the view model flag stops scanRunnable at its next tick.
     */
    public void showBluetoothConnected() {
        bluetoothSubtitle.setText(R.string.rtk_bluetooth_connected);
        bluetoothProgress.setVisibility(View.INVISIBLE);
        bluetoothCheck.setColorFilter(ContextCompat.getColor(context, R.color.blur_green_end));

        viewModel.setFlag(true);
    }

    /**
     * Shows the device name while the link is being acquired and keeps the row untappable during
     * that time.
     */
    public void showBluetoothAcquiring(String name) {
        bluetoothTitle.setText(name);
        bluetoothSubtitle.setText(R.string.rtk_bluetooth_acquiring);
        bluetoothLayout.setEnabled(false);
    }

    /**
     * Once validated, the button stays disabled and shows the validated text. Otherwise it is
     * enabled only when the receiver is linked and the stored host, mountpoint and password are
     * non-empty with a port of at least 0, so port 0 passes.
     */
    public void updateNtripValidation(boolean isValid) {
        if (isValid) {
            validateButton.setText(R.string.rtk_ntrip_validated);
            validateButton.setEnabled(false);
            validateButton.setAlpha(0.5f);
            ntripCheck.setColorFilter(ContextCompat.getColor(context, R.color.blur_green_end));
        } else {
            validateButton.setText(R.string.rtk_ntrip_validate);
            ntripCheck.setColorFilter(ContextCompat.getColor(context, R.color.colorGrayDisable));
            MountPointParams params = viewModel.ntripParamsLive.getValue();
            // A null connectedLive counts as not connected. For example, host "h", port 0,
            // mountpoint "m" and password "p" with connectedLive TRUE enable the button.
            boolean validateState = params != null && Boolean.TRUE.equals(viewModel.connectedLive.getValue())
                    && !params.host.equals("") && params.port >= 0 && !params.mountPoint.equals("") && !params.password.equals("");
            // if session exists and is valid
            if (validateState) {
                validateButton.setEnabled(true);
                validateButton.setAlpha(1f);
            } else {
                validateButton.setEnabled(false);
                validateButton.setAlpha(0.5f);
            }
        }
    }

    /**
     * Sizes the main layout from the display's pixel size and then resizes each open child dialog.
     * Landscape uses height/1.1 and width/1.7, so 2340x1080 gives 1376 wide by 981 high. Portrait
     * uses height/1.1 and width/1.05, so 1080x2340 gives 1028 wide by 2127 high.
     */
    public final void applyOrientation(int orientation) {
        // findActivity must return an activity here, since its window manager is read directly.
        DisplayMetrics displayMetrics = DisplayUtils.getMetrics(ConnectionManager.INSTANCE.findActivity(context).getWindowManager()
                .getDefaultDisplay());

        float widthPx = (float) displayMetrics.widthPixels;
        float heightPx = (float) displayMetrics.heightPixels;

        ViewGroup.LayoutParams layoutParams = mainLayout.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.height = (int) (heightPx / 1.1f);
            layoutParams.width = (int) (widthPx / 1.7f);
        } else {
            layoutParams.height = (int) (heightPx / 1.1f);
            layoutParams.width = (int) (widthPx / 1.05f);
        }

        mainLayout.setLayoutParams(layoutParams);

        if (sitesDialog != null) {
            sitesDialog.resizeDialog(orientation);
        }

        if (bluetoothDialog != null) {
            bluetoothDialog.applyWidthMode(orientation);
        }

        if (crsDialog != null) {
            crsDialog.resizeForOrientation(orientation);
        }

        if (sitesListView != null) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                sitesListView.setFractionsFromResources(R.fraction.sites_list_landscape_width, R.fraction.sites_list_portrait_height);
            } else {
                sitesListView.setFractionsFromResources(R.fraction.sites_list_portrait_width, R.fraction.sites_list_portrait_height);
            }
        }
    }
}
