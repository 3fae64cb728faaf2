/*
 * Coroutine body that handles one NMEA sentence for BluetoothGpsService in two independent steps.
 * While the service is running, the accuracy from gll() and the coordinate from vtg() are each
 * posted to the default EventBus when not null. Then, while the correction source is running, the
 * sentence is passed to source.configure if it is a GgaMessage with both coordinate and time set.
 * The body never suspends, so it completes in one invokeSuspend call.
 */
package app.gps2;

import kotlin.coroutines.Continuation;

import org.greenrobot.eventbus.EventBus;

import kotlin.jvm.functions.Function2;

import gga.NmeaSentence;


import kotlin.ResultKt;

import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import tracker.Accuracy;
import tracker.GgaMessage;
import tracker.GpsCoordinate;

import kotlin.Unit;

@DebugMetadata(c = "com.vigram.sdk.GPS.BluetoothGPSService$update$1$13", f = "BluetoothGPSService.kt", l = {}, m = "invokeSuspend")
public final class UpdateCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final BluetoothGpsService service;
    public final NmeaSentence fix;

    public UpdateCoroutine(BluetoothGpsService service, NmeaSentence fix, Continuation<? super UpdateCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.service = service;
        this.fix = fix;
    }

    @Override // kotlin.jvm.functions.Function2
    public Object invoke(Object obj, Object continuation) {
        // Each invocation builds a fresh instance through create and runs it with Unit, so
        // repeated calls share no state.
        return ((UpdateCoroutine) (Continuation) create(obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Continuation<Unit> create(Object obj, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new UpdateCoroutine(this.service, this.fix, (Continuation) completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the resumed result carries a failure.
        ResultKt.throwOnFailure(result);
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
        // Checked separately from running, so disableUpdates does not stop feeding fixes to the
        // source.
        if (this.service.source.isRunning()) {
            NmeaSentence gga2 = this.fix;
            GgaMessage gga = null;
            if (gga2 instanceof GgaMessage) {
                gga = (GgaMessage) gga2;
            }
            GpsCoordinate coordinate = gga != null ? gga.coordinate : null;
            // A non-GGA sentence leaves gga null, which makes coordinate null, so the
            // short-circuit keeps gga.time from being read.
            if (coordinate != null && gga.time != null && this.service.source.isRunning()) {
                this.service.source.configure(gga);
            }
        }
        return Unit.INSTANCE;
    }
}
