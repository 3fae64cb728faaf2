/*
 * Adapts one-argument callbacks for two uses, picked by mode. Mode 0 logs an authentication result
 * and hands it to a popup callback. Any other mode records a correction status on a
 * ConnectionManager and publishes it.
 */
package app.gnss2;

import kotlin.jvm.functions.Function1;
import app.gps2.CorrectionStatus;
import logging.Logger2;
import app.gcp.ui.GpsSourcePopup;
import tracker.AuthenticationData;

public final class CallbackAdapter implements Function1 {
    public final int mode;
    public final Object target;

    public CallbackAdapter(final Object target, final int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final Object invoke(final Object p0) {
        // The mode decides how target and the argument are cast. A mismatched pair fails with
        // ClassCastException when invoked, not when constructed.
        switch (this.mode) {
            case 0: {
                final GpsSourcePopup.ResultCallback resultCallback = (GpsSourcePopup.ResultCallback)this.target;
                final AuthenticationData authenticationData = (AuthenticationData)p0;
                final StringBuilder sb = new StringBuilder();
                // Builds a log line such as "Authentication : true with message: ok(NAME)", where
                // NAME is the enum constant name of authEnum.
                sb.append("Authentication : ");
                sb.append(authenticationData.success);
                sb.append(" with message: ");
                sb.append(authenticationData.message);
                sb.append("(");
                sb.append(authenticationData.authEnum.name());
                sb.append(")");
                Logger2.tree.log(sb.toString(), new Object[0]);
                // The result is forwarded after logging, with the second argument fixed to false.
                resultCallback.onAuthentication(authenticationData, false);
                return null;
            }
            default: {
                final ConnectionManager connectionManager = (ConnectionManager)this.target;
                final CorrectionStatus lastPeripheralData = (CorrectionStatus)p0;
                // The status is stored before it is emitted, so code that reads lastPeripheralData
                // from a subscriber sees the same value. peripheralSubject must already exist (see
                // initSubjects); otherwise this throws NullPointerException.
                connectionManager.lastPeripheralData = lastPeripheralData;
                connectionManager.peripheralSubject.onNext(lastPeripheralData);
                return null;
            }
        }
    }
}
