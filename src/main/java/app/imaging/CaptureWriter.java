package app.imaging;

import android.content.Context;
import android.graphics.ImageFormat;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

/**
 * The conversion resources for camera images of one size: an NV21 staging array, the RenderScript
 * allocations in and out, and the YUV to RGBA script. Made once per capture session and reused,
 * so the allocations are not rebuilt for every photo.
 */
public final class CaptureWriter {

    public final RenderScript renderScript;
    public final ScriptIntrinsicYuvToRGB script;
    public int width;
    public int height;
    /** NV21 bytes: width*height luma samples, then interleaved V/U pairs for each 2x2 block. */
    public byte[] nv21;
    public Allocation input;
    public Allocation output;

    public CaptureWriter(Context context, int width, int height) {
        this.renderScript = RenderScript.create(context);
        this.script = ScriptIntrinsicYuvToRGB.create(this.renderScript, Element.U8_4(this.renderScript));
        resize(width, height);
    }

    /**
     * Rebuilds the staging array and the allocations for images of width x height; does nothing
     * when they already have that size.
     */
    public void resize(int width, int height) {
        if (this.nv21 != null && this.width == width && this.height == height) {
            return;
        }
        if (this.input != null) {
            this.input.destroy();
        }
        if (this.output != null) {
            this.output.destroy();
        }
        this.width = width;
        this.height = height;
        this.nv21 = new byte[width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
        Type inputType = new Type.Builder(this.renderScript, Element.U8(this.renderScript))
                .setX(this.nv21.length)
                .create();
        this.input = Allocation.createTyped(this.renderScript, inputType, Allocation.USAGE_SCRIPT);
        Type outputType = new Type.Builder(this.renderScript, Element.RGBA_8888(this.renderScript))
                .setX(width)
                .setY(height)
                .create();
        this.output = Allocation.createTyped(this.renderScript, outputType, Allocation.USAGE_SCRIPT);
        this.script.setInput(this.input);
    }
}
