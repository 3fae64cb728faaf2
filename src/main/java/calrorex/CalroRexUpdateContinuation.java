package calrorex;

import android.media.Image;

import aj.j_2;

import ar.ArSession;

import app.calrorex.CalroRexLib;

import di.i_2;

import app.location.x;

import ii.p_2;

import logging.Logger;

import ri.a0_2;

import app.tracking.ArSample;

import yh.s_2;

import java.util.Date;

/**
 * q passes a new DetectionUpdateJob for the same camera, helper and frame to j_2.b, together with
 * the receiver scope.
 */
@di.e_2(c = "com.gardelio.calrorex.CalroRexHelper$update$1", f = "CalroRexHelper.kt", l = {}, m = "invokeSuspend")
public final class CalroRexUpdateContinuation extends i_2 implements p_2 {
    // Receiver coroutine scope
    public Object scope;
    public final ArSession camera;
    public final CalroRexHelper helper;
    public final ArSample frame;

    @Override
    public Object m(Object value, Object completion) {
        a0_2 receiver = (a0_2) value;
        bi.d_2 continuation = (bi.d_2) completion;
        // A fresh instance per call, so each call has its own scope.
        CalroRexUpdateContinuation update = new CalroRexUpdateContinuation(camera, helper, frame, continuation);
        update.scope = receiver;
        return update.q(s_2.a);
    }

    @Override
    public final Object q(Object result) {
        x.j(result);
        return j_2.b((a0_2) scope, null, null, new DetectionUpdateJob(camera, helper, frame, null), 3, null);
    }

    public CalroRexUpdateContinuation(ArSession camera, CalroRexHelper helper, ArSample frame, bi.d_2<? super CalroRexUpdateContinuation> completion) {
        super(2, (bi.d_2) completion);
        this.camera = camera;
        this.helper = helper;
        this.frame = frame;
    }

    @Override
    public final bi.d_2<s_2> b(Object value, bi.d_2<?> completion) {
        CalroRexUpdateContinuation update = new CalroRexUpdateContinuation(camera, helper, frame, (bi.d_2) completion);
        update.scope = value;
        return (bi.d_2<s_2>) (bi.d_2) update;
    }

    @di.e_2(c = "com.gardelio.calrorex.CalroRexHelper$update$1$1", f = "CalroRexHelper.kt", l = {}, m = "invokeSuspend")
    public static final class DetectionUpdateJob extends i_2 implements p_2 {
        public final ArSession camera;
        public final CalroRexHelper helper;
        public final ArSample frame;

        @Override
        public Object m(Object value, Object completion) {
            bi.d_2 continuation = (bi.d_2) completion;
            DetectionUpdateJob job = new DetectionUpdateJob(camera, helper, frame, continuation);
            s_2 unit = s_2.a;
            // Runs the body directly and returns unit, whatever q yields.
            job.q(unit);
            return unit;
        }

        @Override
        public final Object q(Object result) {
            x.j(result);
            try {
                Image image = camera.acquireImage();
                DetectionStats stats = helper.stats;
                // Set just before detection, so recordDetections measures only detectTags.
                stats.detectStartMillis = new Date().getTime();
                CalroRexLib.Tag[] detections = CalroRexHelper.detectTags(helper, camera, frame, image);
                // Counts the stable tags returned, not every raw detection.
                helper.stats.recordDetections(detections.length);
                image.close();
            } catch (Exception e) {
                // Failures are logged and not rethrown.
                Logger.INSTANCE.error("Unable to run detection: " + e);
            } finally {
                // Always cleared, even after a failure, so a later update can start.
                helper.isUpdating.set(false);
            }
            return s_2.a;
        }

        public DetectionUpdateJob(ArSession camera, CalroRexHelper helper, ArSample frame, bi.d_2<? super DetectionUpdateJob> completion) {
            super(2, (bi.d_2) completion);
            this.camera = camera;
            this.helper = helper;
            this.frame = frame;
        }

        @Override
        public final bi.d_2<s_2> b(Object value, bi.d_2<?> completion) {
            return (bi.d_2<s_2>) (bi.d_2) new DetectionUpdateJob(camera, helper, frame, (bi.d_2) completion);
        }
    }
}
