/*
 * Device timeout callback that cancels the service's correction source when the reported state is
 * DISCONNECTED or DISCONNECTING, and ignores every other state.
 */
package app.gps2;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import tracker.ConnectionState;

import kotlin.Unit;

import checks.Preconditions2;

public final class DisconnectListener extends Lambda implements Function1 {
    public final BluetoothGpsService service;

    public DisconnectListener(BluetoothGpsService service) {
        super(1);
        this.service = service;
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object state) {
        ConnectionState it = (ConnectionState) state;
        // A null state fails this check before the switch, which would otherwise throw on a null
        // enum.
        Preconditions2.checkNotNullParameter(it, "it");
        switch (it) {
            case DISCONNECTED:
            case DISCONNECTING:
                this.service.source.cancel();
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }
}
