/*
 * Runs one tag detection pass as a coroutine. CalroRexUpdateContinuation is the outer suspend
 * lambda: given a coroutine scope, it launches DetectionUpdateJob in that scope and returns the
 * job. DetectionUpdateJob takes an image from the camera, records the detection start time in the
 * helper's stats, runs CalroRexHelper.detectTags and records the tag count. Whatever happens, it
 * then closes the image and clears the helper's isUpdating flag.
 */
package calrorex;

import android.media.Image;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import app.ar.ArSession;

import app.calrorex.CalroRexLib;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.ResultKt;

import kotlin.jvm.functions.Function2;

import logging.Logger;

import kotlinx.coroutines.CoroutineScope;

import app.tracking.ArSample;

import kotlin.Unit;

import java.util.Date;

/**
 * invokeSuspend launches a new DetectionUpdateJob for the same camera, helper and frame in the
 * receiver scope.
 */
@kotlin.coroutines.jvm.internal.DebugMetadata(c = "com.gardelio.calrorex.CalroRexHelper$update$1", f = "CalroRexHelper.kt", l = {}, m = "invokeSuspend")
public final class CalroRexUpdateContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    // Receiver coroutine scope
    public Object scope;
    // Captured so the launched job works on the same camera session, helper and frame.
    public final ArSession camera;
    public final CalroRexHelper helper;
    public final ArSample frame;

    @Override
    public Object invoke(Object value, Object completion) {
        CoroutineScope receiver = (CoroutineScope) value;
        kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation) completion;
        CalroRexUpdateContinuation update = new CalroRexUpdateContinuation(camera, helper, frame, continuation);
        update.scope = receiver;
        return update.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure result.
        ResultKt.throwOnFailure(result);
        // EmptyCoroutineContext adds nothing, so the job runs with the scope's own context and
        // dispatcher, and DEFAULT schedules it right away. The null completion does no harm,
        // because launch starts the lambda through create with its own completion.
        return BuildersKt.launch((CoroutineScope) scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DetectionUpdateJob(camera, helper, frame, null));
    }

    public CalroRexUpdateContinuation(ArSession camera, CalroRexHelper helper, ArSample frame, kotlin.coroutines.Continuation<? super CalroRexUpdateContinuation> completion) {
        // Arity 2 matches Function2: a receiver plus a continuation.
        super(2, (kotlin.coroutines.Continuation) completion);
        this.camera = camera;
        this.helper = helper;
        this.frame = frame;
    }

    @Override
    public final kotlin.coroutines.Continuation<Unit> create(Object value, kotlin.coroutines.Continuation<?> completion) {
        CalroRexUpdateContinuation update = new CalroRexUpdateContinuation(camera, helper, frame, (kotlin.coroutines.Continuation) completion);
        update.scope = value;
        return (kotlin.coroutines.Continuation<Unit>) (kotlin.coroutines.Continuation) update;
    }

    @kotlin.coroutines.jvm.internal.DebugMetadata(c = "com.gardelio.calrorex.CalroRexHelper$update$1$1", f = "CalroRexHelper.kt", l = {}, m = "invokeSuspend")
    public static final class DetectionUpdateJob extends SuspendLambda implements Function2<Object, Object, Object> {
        public final ArSession camera;
        public final CalroRexHelper helper;
        public final ArSample frame;

        @Override
        public Object invoke(Object value, Object completion) {
            kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation) completion;
            DetectionUpdateJob job = new DetectionUpdateJob(camera, helper, frame, continuation);
            Unit unit = Unit.INSTANCE;
            // Runs the body directly and returns unit, whatever invokeSuspend returns.
            job.invokeSuspend(unit);
            return unit;
        }

        @Override
        public final Object invokeSuspend(Object result) {
            ResultKt.throwOnFailure(result);
            Image image = null;
            try {
                // Acquired inside try so that finally can close it; if acquireImage throws, image
                // stays null and only the flag is reset.
                image = camera.acquireImage();
                DetectionStats stats = helper.stats;
                // Set right before detection, so recordDetections measures only the time spent in
                // detectTags.
                stats.detectStartMillis = new Date().getTime();
                CalroRexLib.Tag[] detections = CalroRexHelper.detectTags(helper, camera, frame, image);
                helper.stats.recordDetections(detections.length);
            } catch (Exception e) {
                Logger.INSTANCE.error("Unable to run detection: " + e);
            } finally {
                if (image != null) {
                    // Closing releases the image buffer back to the camera; an Image that is never
                    // closed keeps holding its buffer.
                    image.close();
                }
                helper.isUpdating.set(false);
            }
            return Unit.INSTANCE;
        }

        public DetectionUpdateJob(ArSession camera, CalroRexHelper helper, ArSample frame, kotlin.coroutines.Continuation<? super DetectionUpdateJob> completion) {
            super(2, (kotlin.coroutines.Continuation) completion);
            this.camera = camera;
            this.helper = helper;
            this.frame = frame;
        }

        @Override
        public final kotlin.coroutines.Continuation<Unit> create(Object value, kotlin.coroutines.Continuation<?> completion) {
            // Same fields with a new completion; the scope value is not used, because the job does
            // not need it.
            return (kotlin.coroutines.Continuation<Unit>) (kotlin.coroutines.Continuation) new DetectionUpdateJob(camera, helper, frame, (kotlin.coroutines.Continuation) completion);
        }
    }
}
