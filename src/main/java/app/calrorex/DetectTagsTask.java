package app.calrorex;

import java.nio.ByteBuffer;
import java.util.Arrays;

import calrorex.CalroRexHelper;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Tag detection on a saved image: the grayscale (Y) plane goes to the native detector and every
 * tag found is handed to the helper's detection listener (the observation writer, which records
 * the tags against the image just saved). Run through runBlocking; it never suspends. The plane
 * is cleared afterwards, as when no detection runs.
 */
public final class DetectTagsTask implements Function2<Object, Object, Object> {

    public final CalroRexHelper helper;
    public final ByteBuffer grayscale;
    public final int width;
    public final int height;
    public final int rowStride;

    public DetectTagsTask(CalroRexHelper helper, ByteBuffer grayscale, int width, int height, int rowStride, Continuation<?> completion) {
        this.helper = helper;
        this.grayscale = grayscale;
        this.width = width;
        this.height = height;
        this.rowStride = rowStride;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        grayscale.rewind();
        CalroRexLib.ImageData.ImageDataByReference image = CalroRexLib.planeToImage(grayscale, width, height, rowStride);
        CalroRexLib.Tag[] detections = helper.detector.detect(image, 0, "").asArray();
        CalroRexHelper.DetectionListener listener = helper.listener;
        if (listener != null) {
            listener.invoke(Arrays.asList(detections));
        }
        grayscale.clear();
        return Unit.INSTANCE;
    }
}
