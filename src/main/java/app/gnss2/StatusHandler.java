/*
 * Translates each peripheral ConnectionState into the ConnectionManager's own state, does the
 * matching side work, and then publishes the resulting state on stateSubject. Connecting starts an
 * analytics timer and the heartbeat and, with a peripheral present, asks for its configuration and
 * reads every Characteristic. Disconnecting sends a timed analytics event and resets the manager.
 * Any other state becomes ERROR.
 */
package app.gnss2;

import android.content.Context;

import app.actions.EventFactory;

import analytics.AppStatus;
import analytics.ConnectionType;
import analytics.EventCallback;
import analytics.MixpanelEvents;

import app.ar.CallbackDispatcher;

import satellite.Characteristic;

import cloud.lorvovel.LicenseManager;

import java.util.Arrays;
import java.util.Objects;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

import logging.Logger2;

import tracker.ConnectionState;

public final class StatusHandler implements Function1 {
    public final ConnectionManager parent;

    public StatusHandler(ConnectionManager connectionManager) {
        this.parent = connectionManager;
    }

    @Override
    public final Object invoke(Object obj) {
        ConnectionManager connectionManager = this.parent;
        ConnectionState connectionState2 = (ConnectionState) obj;
        Objects.requireNonNull(connectionManager);
        String name = connectionState2.name();
        Object[] arguments = new Object[0];
        StringBuilder sb = new StringBuilder();
        sb.append("Status Peripheral:");
        sb.append(name);
        String sb2 = sb.toString();
        Logger2.Dispatcher logger = Logger2.INSTANCE;
        logger.log(sb2, arguments);
        switch (connectionState2) {
            case CONNECT:
                // A connect while waiting for the peripheral moves to CONNECT; a connect from any
                // other state moves to WAITING_FOR_GGA.
                if (connectionManager.connectionState == ConnectionManager.ConnectionState.WAITING_FOR_PERIPHERAL) {
                    connectionManager.connectionState = ConnectionManager.ConnectionState.CONNECT;
                } else {
                    connectionManager.connectionState = ConnectionManager.ConnectionState.WAITING_FOR_GGA;
                }
                // Every connect starts a fresh timer, replacing any earlier connectionAnalytics.
                MixpanelEvents connectionAnalytics = new MixpanelEvents();
                connectionManager.connectionAnalytics = connectionAnalytics;
                connectionAnalytics.startTimer();
                connectionManager.startHeartbeat();
                if (connectionManager.peripheral != null) {
                    logger.log("Check version");
                    connectionManager.peripheral.requestConfiguration(new VersionCallback(connectionManager));
                }
                if (connectionManager.peripheral != null) {
                    logger.log("Checking Satellite");
                    // CallbackDispatcher with index 2 takes its default branch, so each
                    // Characteristic value is logged and read with EnabledStatusCallback.
                    Arrays.stream(Characteristic.values()).forEach(new CallbackDispatcher(connectionManager, 2));
                    break;
                }
                break;
            case DISCONNECTED:
                // Without a context no analytics event is sent, but the reset and the DISCONNECTED
                // state still happen.
                if (connectionManager.context != null) {
                    // A disconnect with no earlier connect has no analytics object. One is created
                    // and started here so stopTimer has a timer to stop, giving a duration of
                    // about zero.
                    if (connectionManager.connectionAnalytics == null) {
                        MixpanelEvents newModel = new MixpanelEvents();
                        connectionManager.connectionAnalytics = newModel;
                        newModel.startTimer();
                    }
                    connectionManager.connectionAnalytics.stopTimer();
                    MixpanelEvents events = connectionManager.connectionAnalytics;
                    AppStatus appStatus = connectionManager.connectionStatus;
                    ConnectionType connectionType = ConnectionType.BLUETOOTH;
                    Context context = connectionManager.context;
                    JSONObject create = EventFactory.create(events);
                    // The event JSON is built before licenses load. It is handed to loadLicenses
                    // inside an EventCallback together with the context, the status and the
                    // BLUETOOTH type.
                    LicenseManager.instance.loadLicenses(new EventCallback(events, create, context, appStatus, connectionType, 1), context);
                }
                // DISCONNECTED is assigned after reset(), so it is the state published whatever
                // reset() leaves behind.
                connectionManager.reset();
                connectionManager.connectionState = ConnectionManager.ConnectionState.DISCONNECTED;
                break;
            default:
                connectionManager.connectionState = ConnectionManager.ConnectionState.ERROR;
                break;
        }
        // Every branch ends here, so subscribers see one state per incoming status, even when the
        // state did not change.
        connectionManager.stateSubject.onNext(connectionManager.connectionState);
        return null;
    }
}
