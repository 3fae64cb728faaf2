package app.gps2;

import coroutine.Continuation2;

import events.EventBus;

import functions.BiFunction;

import gga.NmeaSentence;

import intrinsics.CoroutineSingletons;

import app.location.ResultKt;

import suspending.DebugMetadata;
import suspending.SuspendLambda;

import tracker.Accuracy;
import tracker.GgaMessage;
import tracker.GpsCoordinate;

import types.Unit;

/**
 * Handles one NMEA fix on the service scope. It posts accuracy and coordinate events, then feeds
 * GGA positions back to the correction source.
 */
@DebugMetadata(c = "com.vigram.sdk.GPS.BluetoothGPSService$update$1$13", f = "BluetoothGPSService.kt", l = {}, m = "invokeSuspend")
public final class UpdateCoroutine extends SuspendLambda implements BiFunction {
    public final BluetoothGpsService service;
    public final NmeaSentence fix;

    public UpdateCoroutine(BluetoothGpsService service, NmeaSentence fix, Continuation2<? super UpdateCoroutine> continuation) {
        super(2, (Continuation2) continuation);
        this.service = service;
        this.fix = fix;
    }

    @Override // functions.BiFunction
    public Object invoke(Object obj, Object continuation) {
        // Each invocation builds a fresh copy through create and runs it with Unit as the resume
        // value.
        return ((UpdateCoroutine) create(obj, (Continuation2) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Continuation2<Unit> create(Object obj, Continuation2<?> completion) {
        return (Continuation2<Unit>) (Continuation2) new UpdateCoroutine(this.service, this.fix, (Continuation2) completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutine_suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed resume result is rethrown before any event is posted.
        ResultKt.throwOnFailure(result);
        // Events are posted only while updates are enabled, and null results are skipped.
        if (this.service.running) {
            NmeaSentence gll = this.fix;
            Accuracy it = gll.gll();
            if (it != null) {
                EventBus.getDefault().post(it);
            }
            GpsCoordinate it2 = this.fix.vtg();
            if (it2 != null) {
                EventBus.getDefault().post(it2);
            }
        }
        // This block ignores running, so the source still receives positions after disableUpdates.
        if (this.service.source.isRunning()) {
            NmeaSentence gga2 = this.fix;
            GgaMessage gga = null;
            if (gga2 instanceof GgaMessage) {
                gga = (GgaMessage) gga2;
            }
            GpsCoordinate coordinate = gga != null ? gga.coordinate : null;
            // Only a GGA sentence carrying both a coordinate and a time reaches configure.
            // isRunning is checked again just before the call.
            if (coordinate != null && gga.time != null && this.service.source.isRunning()) {
                this.service.source.configure(gga);
            }
        }
        return Unit.INSTANCE;
    }
}
