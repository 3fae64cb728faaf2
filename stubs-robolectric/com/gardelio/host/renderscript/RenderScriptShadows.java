// The RenderScript stand-in: Robolectric shadows of the android.renderscript members the app calls.
// RenderScript runs native code that Robolectric lacks; here the YUV to RGB intrinsic converts NV21 in Java.
package com.gardelio.host.renderscript;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The shadows; src/test/resources/robolectric.properties registers them for every test. */
public final class RenderScriptShadows {
    /** Object ids: RenderScript's objects must have one; nothing looks them up here. */
    private static final AtomicLong ids = new AtomicLong();

    private RenderScriptShadows() {
    }

    /**
     * Builds a RenderScript object through the constructor whose first two parameters are a long
     * id and the RenderScript, followed by the type's own parameters. Each call takes the next id
     * from the shared counter, so the first object made gets 1.
     */
    private static <T> T make(Class<T> type, RenderScript rs, ClassParameter<?>... more) {
        ClassParameter<?>[] parameters = new ClassParameter<?>[2 + more.length];
        parameters[0] = ClassParameter.from(long.class, ids.incrementAndGet());
        parameters[1] = ClassParameter.from(RenderScript.class, rs);
        // The extra arguments go after the id and context in the order given, so their types must
        // match the constructor's remaining parameters exactly, or callConstructor finds no
        // constructor and fails.
        System.arraycopy(more, 0, parameters, 2, more.length);
        return ReflectionHelpers.callConstructor(type, parameters);
    }

    @Implements(RenderScript.class)
    public static class ShadowRenderScript {
        @Implementation
        protected static RenderScript create(Context context) {
            // Calls the RenderScript(Context) constructor directly instead of setting up a native
            // context, which is why validate below has nothing to check.
            return ReflectionHelpers.callConstructor(RenderScript.class, ClassParameter.from(Context.class, context));
        }

        /** There is no native context to check. */
        @Implementation
        protected void validate() {
        }
    }

    @Implements(Element.class)
    public static class ShadowElement {
        /**
         * Every element made here is unsigned 8-bit and differs only in kind, normalization and
         * vector size. ShadowAllocation sizes its array with getBytesSize(), so the size passed
         * here decides how many bytes each cell takes.
         */
        private static Element element(RenderScript rs, Element.DataKind kind, boolean normalized, int size) {
            return make(Element.class, rs, ClassParameter.from(Element.DataType.class, Element.DataType.UNSIGNED_8),
                    ClassParameter.from(Element.DataKind.class, kind), ClassParameter.from(boolean.class, normalized),
                    ClassParameter.from(int.class, size));
        }

        @Implementation
        protected static Element U8(RenderScript rs) {
            return element(rs, Element.DataKind.USER, false, 1);
        }

        @Implementation
        protected static Element U8_4(RenderScript rs) {
            return element(rs, Element.DataKind.USER, false, 4);
        }

        @Implementation
        protected static Element RGBA_8888(RenderScript rs) {
            return element(rs, Element.DataKind.PIXEL_RGBA, true, 4);
        }
    }

    @Implements(Type.Builder.class)
    public static class ShadowTypeBuilder {
        @RealObject private Type.Builder self;

        /**
         * Copies only the element and the X and Y sizes from the builder into a new Type, by field
         * name, so the types made here are at most two-dimensional.
         */
        @Implementation
        protected Type create() {
            RenderScript rs = ReflectionHelpers.getField(self, "mRS");
            Type type = make(Type.class, rs);
            ReflectionHelpers.setField(type, "mElement", ReflectionHelpers.getField(self, "mElement"));
            ReflectionHelpers.setField(type, "mDimX", ReflectionHelpers.getField(self, "mDimX"));
            ReflectionHelpers.setField(type, "mDimY", ReflectionHelpers.getField(self, "mDimY"));
            // Derives the cell count that getCount() returns from the copied sizes, so that 640 by
            // 480 gives 307200. It has to run after the field copies, because ShadowAllocation
            // sizes its storage from this count.
            ReflectionHelpers.callInstanceMethod(type, "calcElementCount");
            return type;
        }
    }

    /** An allocation is a Java array of getCount() cells of the element's size. */
    @Implements(Allocation.class)
    public static class ShadowAllocation {
        /**
         * Kept so that copyTo and forEach can read the width and height.
         */
        private Type type;
        /**
         * The allocation's whole storage, which becomes null after destroy.
         */
        private byte[] bytes;

        /**
         * Replaces the body of the four-parameter constructor that createTyped reaches through
         * make; the usage flags are ignored. The array holds the cell count times the bytes per
         * cell, so a 4 by 2 RGBA_8888 type gives 8 × 4 = 32 bytes.
         */
        @Implementation
        protected void __constructor__(long id, RenderScript rs, Type type, int usage) {
            this.type = type;
            this.bytes = new byte[type.getCount() * type.getElement().getBytesSize()];
        }

        @Implementation
        protected static Allocation createTyped(RenderScript rs, Type type, int usage) {
            // Passes the type and usage after the id and context, so make selects the constructor
            // shadowed above.
            return make(Allocation.class, rs, ClassParameter.from(Type.class, type), ClassParameter.from(int.class, usage));
        }

        @Implementation
        protected void copyFrom(byte[] data) {
            // Only an array of exactly the allocation's size is taken: a 32-byte allocation
            // rejects both a 31-byte and a 33-byte array.
            if (data.length != bytes.length) {
                throw new RSIllegalArgumentException("Array size mismatch, allocation size = " + bytes.length
                        + ", array length = " + data.length);
            }
            System.arraycopy(data, 0, bytes, 0, data.length);
        }

        /** Reads the cells as RGBA_8888 into an ARGB_8888 bitmap of the allocation's size. */
        @Implementation
        protected void copyTo(Bitmap bitmap) {
            int width = type.getX();
            int height = type.getY();
            if (bitmap.getWidth() != width || bitmap.getHeight() != height
                    || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                throw new RSIllegalArgumentException("Cannot copy to a bitmap of another size or format.");
            }
            int[] pixels = new int[width * height];
            // Each cell holds R, G, B, A bytes, which are packed into Android's ARGB int with
            // alpha in the top byte. The bytes 10, 20, 30, 255 give 0xFF0A141E.
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = (bytes[4 * i + 3] & 255) << 24 | (bytes[4 * i] & 255) << 16
                        | (bytes[4 * i + 1] & 255) << 8 | (bytes[4 * i + 2] & 255);
            }
            // The stride equals the width because the pixel array has no row padding.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }

        @Implementation
        protected void destroy() {
            // After this, any copy into or out of this allocation throws NullPointerException when
            // it reaches the array.
            bytes = null;
        }
    }

    @Implements(ScriptIntrinsicYuvToRGB.class)
    public static class ShadowScriptIntrinsicYuvToRGB {
        /**
         * Set by setInput; forEach reads it, so setInput has to be called first.
         */
        private Allocation input;

        /**
         * The element argument is ignored, because the script always converts NV21 to RGBA.
         */
        @Implementation
        protected static ScriptIntrinsicYuvToRGB create(RenderScript rs, Element element) {
            return make(ScriptIntrinsicYuvToRGB.class, rs);
        }

        @Implementation
        protected void setInput(Allocation input) {
            this.input = input;
        }

        /**
         * Reads the input as NV21 (luma, then a V/U pair for each 2x2 block) of the output's size
         * and writes RGBA with the BT.601 studio-range integer formula.
         */
        @Implementation
        protected void forEach(Allocation output) {
            ShadowAllocation out = Shadow.extract(output);
            // Only the input's raw bytes are read, not its type, so the array must hold at least
            // width × height × 3/2 bytes for the output's size.
            byte[] nv21 = ((ShadowAllocation) Shadow.extract(input)).bytes;
            int width = out.type.getX();
            int height = out.type.getY();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The V/U plane starts after the width × height luma bytes, and each pair of
                    // rows shares one chroma row of width bytes. The expression x & ~1 rounds x
                    // down to the even byte of its pair. With width 4 and height 2, pixel (3,1)
                    // gives 8 + 0 × 4 + 2 = 10, so V is byte 10 and U is byte 11.
                    int chroma = width * height + (y / 2) * width + (x & ~1);
                    // The factor 298 stretches studio-range luma from 16..235 to the full range in
                    // 8.8 fixed point. Luma below 16 becomes negative and is clamped after the
                    // shift.
                    int luma = 298 * ((nv21[y * width + x] & 255) - 16);
                    int v = (nv21[chroma] & 255) - 128;
                    int u = (nv21[chroma + 1] & 255) - 128;
                    int at = 4 * (y * width + x);
                    // The coefficients are in 8.8 fixed point, and adding 128 rounds before the
                    // shift. For Y = 235 with U and V at 128, luma is 298 × 219 = 65262, and
                    // (65262 + 128) >> 8 gives 255 on every channel, which is white.
                    out.bytes[at] = clamp((luma + 409 * v + 128) >> 8);
                    out.bytes[at + 1] = clamp((luma - 100 * u - 208 * v + 128) >> 8);
                    out.bytes[at + 2] = clamp((luma + 516 * u + 128) >> 8);
                    // Alpha is always fully opaque.
                    out.bytes[at + 3] = (byte) 255;
                }
            }
        }

        /**
         * Values are clamped to 0..255 before narrowing, because the sums can leave that range and
         * a plain cast would wrap them, turning 256 into 0.
         */
        private static byte clamp(int value) {
            return (byte) Math.max(0, Math.min(255, value));
        }
    }
}
