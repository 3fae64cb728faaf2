/*
 * Delivers one decoded GnssData update to the listeners registered on a GattPeripheral, inside a
 * coroutine. The update's optional parts are checked in a fixed order: fix state, acknowledgement,
 * PVT, DOP, SFRBX, RAWX, receiver info. Each part that is present triggers its own callbacks or
 * flag changes, so one update can fire several of them. The acknowledgement part also ends the
 * peripheral's waiting state by clearing its one-shot callbacks.
 */
package app.peripheral;

import app.gnss3.AckMessage;

import gnss.FixStatus;
import gnss.GnssData;
import gnss.RawXMessage;
import gnss.SfrbxMessage;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import logging.LogBuffer;

@DebugMetadata(
        c = "com.vigram.sdk.Peripheral.DefaultPeripheral$broadcastUpdate$1$5$1",
        m = "invokeSuspend",
        f = "DefaultPeripheral.kt"
)
public final class BroadcastUpdateDataDispatch extends SuspendLambda implements Function2<Object, Object, Object> {
    public final GnssData update;
    public final GattPeripheral peripheral;

    public BroadcastUpdateDataDispatch(GattPeripheral peripheral, GnssData update, Continuation completion) {
        super(2, completion);
        this.peripheral = peripheral;
        this.update = update;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new BroadcastUpdateDataDispatch(peripheral, update, completion);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        return ((BroadcastUpdateDataDispatch) (Continuation) this.create(p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        // The status listener receives the whole update before any part-specific handling.
        Function1<? super GnssData, Unit> statusCallback = peripheral.onStatusCallback;
        if (statusCallback != null) {
            statusCallback.invoke(update);
        }

        // update must be non-null; each of its parts may be null and is then skipped.
        FixStatus fixState = update.fixState;
        if (Objects.nonNull(fixState)) {
            List<String> entries = LogBuffer.entries;
            Function1 satelliteCallback = peripheral.onSatelliteCallback;
            if (satelliteCallback != null) {
                satelliteCallback.invoke(fixState);
            }
        }

        AckMessage navState = update.navState;
        if (Objects.nonNull(navState)) {
            List<String> entries = LogBuffer.entries;
            // Replies are only delivered while a request is waiting for one
            if (peripheral.awaitingReply) {
                // Delivery order is pendingAck, onSentCallback, each callback in
                // satelliteCallbacks in map order, then onValueCallback; every one receives the
                // same acknowledgement.
                Function1 pendingAck = peripheral.pendingAck;
                if (pendingAck != null) {
                    pendingAck.invoke(navState);
                }
                Function1 sentCallback = peripheral.onSentCallback;
                if (sentCallback != null) {
                    sentCallback.invoke(navState);
                }
                // onSentCallback is one-shot: it is cleared right after it fires, so a later
                // acknowledgement does not reach it.
                peripheral.onSentCallback = null;
                for (Map.Entry<?, Function1<AckMessage, Unit>> entry : peripheral.satelliteCallbacks.entrySet()) {
                    Function1<AckMessage, Unit> callback = entry.getValue();
                    // Entries with a null callback are skipped rather than failing the whole
                    // dispatch.
                    if (callback == null) {
                        continue;
                    }
                    callback.invoke(navState);
                }
                // The map is replaced only after the loop finishes, so each registered callback
                // fires once for this acknowledgement and none is removed while the entry set is
                // being iterated.
                peripheral.satelliteCallbacks = new LinkedHashMap<>();
                Function1 valueCallback = peripheral.onValueCallback;
                if (valueCallback != null) {
                    valueCallback.invoke(navState);
                }
                peripheral.onValueCallback = null;
                // Clearing pendingAck and awaitingReply last returns the peripheral to its idle
                // state, so acknowledgements arriving afterwards are ignored until awaitingReply
                // is set again.
                peripheral.pendingAck = null;
                peripheral.awaitingReply = false;
            }
        }

        if (Objects.nonNull(update.pvt)) {
            // A PVT part marks navigation as enabled; nothing here sets the flag back to false.
            peripheral.navigationEnabled = true;
            List<String> entries = LogBuffer.entries;
        }

        if (Objects.nonNull(update.dop)) {
            List<String> entries = LogBuffer.entries;
        }

        SfrbxMessage sfrbx = update.sfrbx;
        if (Objects.nonNull(sfrbx)) {
            // Either an SFRBX or a RAWX part marks tracking as enabled; when a data buffer exists,
            // the raw payload must also be non-null.
            peripheral.trackingEnabled = true;
            List<String> entries = LogBuffer.entries;
            if (peripheral.dataBuffer != null) {
                Intrinsics.checkNotNullParameter(sfrbx.payload, "byteArray");
            }
        }

        RawXMessage rawx = update.rawx;
        if (Objects.nonNull(rawx)) {
            peripheral.trackingEnabled = true;
            List<String> entries = LogBuffer.entries;
            if (peripheral.dataBuffer != null) {
                Intrinsics.checkNotNullParameter(rawx.payload, "byteArray");
            }
        }

        if (Objects.nonNull(update.receiverInfo)) {
            List<String> entries = LogBuffer.entries;
            Objects.requireNonNull(peripheral);
        }

        return Unit.INSTANCE;
    }
}
