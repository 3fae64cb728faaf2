/*
 * Runs one press action chosen by kind: kind 0 asks to delete the projects selected on
 * ProjectsActivity, kind 1 handles a tap on a GCP list row, and any other kind handles connecting
 * on the viDoc connection fragment. The connection path runs in stages, and each stage can stop
 * it. It saves the antenna offsets and input CRS, disconnects if already connected, and checks
 * readiness. Only then does it send an asynchronous authorization request, whose answer reaches
 * the view model through ResponseCallback and ListenerDispatcher kind 14.
 */
package app.callbacks;

import logging.Logger2;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.widget.Toast;

import com.gardelio.R;
import com.gardelio.activities.GCPCreateActivity;
import com.gardelio.activities.ProjectsActivity;

import app.auth.ConnectRequest;
import app.auth.ResponseCallback;
import app.calibration.ConnectionViewModel;
import app.calibration.VidocConnectionFragment;
import app.cloud.projects.ProjectStateProperties;
import app.controlpoints.LoadingDialog;
import app.gcp.ui.DeleteProjectDialog;
import app.gcp3.GcpListAdapter;
import app.gnss.ProjectSettings;
import app.gnss2.ConnectionManager;
import app.actions.ListenerDispatcher;
import app.prefs.AppPreferences;
import permissions.BluetoothPermissions;
import protobuf.NetworkUtils;

import java.util.ArrayList;

/**
 * Runs one of several actions on the captured target, selected by {@code kind}.
 */
public final class ProjectActionDispatcher implements ui.BackPressListener {

    /**
     * Final per instance. Kinds 0 and 1 select their branches, and every other value selects the
     * connection branch.
     */
    public final int kind;
    public final Object target;

    public ProjectActionDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPress() {
        switch (this.kind) {
            case 0: {
                ProjectsActivity activity = (ProjectsActivity) target;
                // Nothing happens outside selection mode or when nothing is selected.
                if (activity.inSelectionMode && activity.selectedProjects.size() != 0) {
                    int count = activity.selectedProjects.size();
                    // count picks the plural form of both strings and is also the message's format
                    // argument. With three projects selected, both strings use the plural form and
                    // the message is formatted with 3.
                    String title = activity.getResources().getQuantityString(R.plurals.project_delete_alert_title, count);
                    String message = activity.getResources().getQuantityString(R.plurals.project_delete_alert_message, count, count);

                    // Names are collected in the selection's iteration order and handed to the
                    // dialog in place of the project objects.
                    ArrayList<String> selectedProjectNames = new ArrayList<>();
                    for (ProjectStateProperties properties : activity.selectedProjects) {
                        selectedProjectNames.add(properties.name);
                    }

                    DeleteProjectDialog deleteProjectDialog = new DeleteProjectDialog(activity,
                            DeleteProjectDialog.ViewType.PROJECTS_VIEW, selectedProjectNames);
                    deleteProjectDialog.showConfirmDialog(title, message);
                    deleteProjectDialog.resultCallback = new LoadingDialog(activity, 3);
                }
                return;
            }
            case 1: {
                // In selection mode toggle this item, otherwise open point creation for its record
                GcpListAdapter.GcpViewHolder itemViewHolder = (GcpListAdapter.GcpViewHolder) target;
                // enabled is the flipped selection. It is applied only in selection mode, where
                // updateSelection then redraws the row.
                boolean enabled = !itemViewHolder.selected;
                if (itemViewHolder.adapter.selectionMode) {
                    itemViewHolder.selected = enabled;
                    itemViewHolder.updateSelection();
                } else {
                    // Outside selection mode the tap opens GCPCreateActivity. The source is named
                    // as the local-point measure button, and the collection and the point's name
                    // are passed as the record number.
                    Intent intent = new Intent(itemViewHolder.adapter.context, GCPCreateActivity.class);
                    intent.putExtra("gcpCreateActivitySource", GCPCreateActivity.GcpCreateSource.CREATING_FROM_LOCAL_POINT_MEASURE_BUTTON.name());
                    intent.putExtra("gcpCollectionNameExtra", itemViewHolder.adapter.collectionName);
                    intent.putExtra("gcpRecordNumberExtra", itemViewHolder.gcp.name);
                    itemViewHolder.adapter.context.startActivity(intent);
                }
                return;
            }
            default: {
                VidocConnectionFragment fragment = (VidocConnectionFragment) target;
                ProjectSettings saveAntennaHeight = new ProjectSettings();
                Context context = fragment.context;
                // Offsets are read as raw text in X, Y, Z order, and saveAntennaOffset's result
                // decides whether the press goes on.
                String[] offsetArray = new String[]{fragment.offsetXEdit.getText().toString(),
                        fragment.offsetYEdit.getText().toString(),
                        fragment.offsetZEdit.getText().toString()};
                Pair<Integer, String> csData = fragment.viewModel.inputCrsLive.getValue();

                boolean success = saveAntennaHeight.saveAntennaOffset(context, offsetArray);
                // The input CRS is stored only when the offsets saved and the view model holds a
                // CRS. A null CRS leaves the stored code and name unchanged.
                if (success && csData != null) {
                    int crsCode = csData.first;
                    String crsName = csData.second;
                    AppPreferences preferences = AppPreferences.INSTANCE;
                    preferences.putInt(AppPreferences.inputCsCode, crsCode, context);
                    preferences.putString(AppPreferences.inputCsName, crsName, context);
                }

                // A failed offset save shows a toast and stops before any connection step.
                if (!success) {
                    Toast.makeText(context, context.getString(R.string.rtk_offset_failure), Toast.LENGTH_SHORT).show();
                    return;
                }
                ConnectionViewModel viewModel = fragment.viewModel;
                ConnectionManager manager = ConnectionManager.INSTANCE;
                // When already connected, this press disconnects. The view model is updated first,
                // then the manager is reset, and no readiness check runs. setValue updates
                // observers at once and must be called on the main thread.
                if (manager.isConnected) {
                    viewModel.connectedLive.setValue(false);
                    viewModel.connectionStateLive.setValue(ConnectionViewModel.ConnectionState.DISCONNECTED);
                    manager.reset();
                    return;
                }
                ConnectionManager.ReadinessStatus status;
                // Checks run in a fixed order and the first failure decides the status. For
                // example, a battery level of 0 with no Bluetooth device reports NO_BATTERY.
                if (manager.batteryLevel == 0) {
                    status = ConnectionManager.ReadinessStatus.NO_BATTERY;
                } else if (!manager.isSessionActive()) {
                    status = ConnectionManager.ReadinessStatus.NO_GGA;
                } else if (manager.bluetoothDevice == null) {
                    status = ConnectionManager.ReadinessStatus.NO_BLUETOOTH_DEVICE;
                } else if (!BluetoothPermissions.isGranted()) {
                    status = ConnectionManager.ReadinessStatus.NO_BLUETOOTH_PERMISSION;
                } else if (!NetworkUtils.isOnline(manager.context)) {
                    status = ConnectionManager.ReadinessStatus.NO_INTERNET_CONNECTION;
                } else {
                    status = ConnectionManager.ReadinessStatus.VALID;
                }
                Logger2.INSTANCE.log("Connecting to viDoc, LastConnectionChecksStatus: " + status, new Object[0]);
                // Any status other than VALID is posted for observers of readinessLive, and no
                // request is sent.
                if (status != ConnectionManager.ReadinessStatus.VALID) {
                    viewModel.readinessLive.postValue(status);
                    return;
                }

                // A second online check, this time on the fragment's context rather than the
                // manager's.
                if (!NetworkUtils.isOnline(context)) {
                    viewModel.readinessLive.postValue(ConnectionManager.ReadinessStatus.NO_INTERNET_CONNECTION);
                    return;
                }

                // The request goes to the URL that ConnectRequest builds from the context and the
                // device's short name, and asks for JSON. enqueue sends it on OkHttp's own
                // threads, so onPress returns before ResponseCallback receives the answer.
                ConnectRequest authorizeRequest = new ConnectRequest(context, manager.getShortDeviceName());
                ResponseCallback responseCallback = new ResponseCallback(authorizeRequest, new ListenerDispatcher(viewModel, 14));

                String serializedRequest = authorizeRequest.url;
                okhttp3.Request.Builder serializedRequestBuilder = new okhttp3.Request.Builder();
                serializedRequestBuilder.url(serializedRequest);
                serializedRequestBuilder.addHeader("Accept", "application/json");
                okhttp3.Request request = serializedRequestBuilder.build();

                protobuf.NetworkUtils.client().newCall(request).enqueue(responseCallback);
                return;
            }
        }
    }

}
