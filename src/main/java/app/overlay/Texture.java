/*
 * Creates and owns one OpenGL texture name: the constructor generates it, binds it to the chosen
 * target and sets its filtering and wrap mode, and close deletes it. If any step of that setup
 * fails, the name is deleted before the error is rethrown. The static createLabelBitmap only
 * renders text into a bitmap and does not touch GL state.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;

import java.io.Closeable;

/** An OpenGL texture object with its wrap mode and filtering set at creation. */
public class Texture implements Closeable {

    public enum Target {
        TEXTURE_2D(GLES30.GL_TEXTURE_2D),
        TEXTURE_EXTERNAL_OES(GLES11Ext.GL_TEXTURE_EXTERNAL_OES),
        TEXTURE_CUBE_MAP(GLES30.GL_TEXTURE_CUBE_MAP);

        public final int glesEnum;

        Target(int glesEnum) {
            this.glesEnum = glesEnum;
        }
    }

    public enum WrapMode {
        CLAMP_TO_EDGE(GLES30.GL_CLAMP_TO_EDGE),
        MIRRORED_REPEAT(GLES30.GL_MIRRORED_REPEAT),
        REPEAT(GLES30.GL_REPEAT);

        public final int glesEnum;

        WrapMode(int glesEnum) {
            this.glesEnum = glesEnum;
        }
    }

    /** Internal color format of uploaded pixels: linear RGBA or sRGB. */
    public enum TextureFilter {
        LINEAR(GLES30.GL_RGBA8),
        SRGB(GLES30.GL_SRGB8_ALPHA8);

        public final int glesEnum;

        TextureFilter(int glesEnum) {
            this.glesEnum = glesEnum;
        }
    }

    /**
     * One-element array that glGenTextures fills and glDeleteTextures reads; close checks this
     * slot, not textureId.
     */
    public final int[] textureIds = {0};
    /** The GL name of the texture, 0 once closed. */
    public int textureId;
    public final Target target;

    public Texture(Target target, WrapMode wrapMode, boolean useMipmaps) {
        this.target = target;
        GLES30.glGenTextures(1, textureIds, 0);
        GlBuffer.checkGlError("Texture creation failed", "glGenTextures");
        textureId = textureIds[0];
        // With mipmaps, the texture stays incomplete for sampling until all its mip levels exist,
        // for example after an upload followed by mipmap generation.
        int minFilter = useMipmaps ? GLES30.GL_LINEAR_MIPMAP_LINEAR : GLES30.GL_LINEAR;
        try {
            // The texture remains bound to this target after the constructor returns.
            GLES30.glBindTexture(target.glesEnum, textureId);
            GlBuffer.checkGlError("Failed to bind texture", "glBindTexture");
            GLES30.glTexParameteri(target.glesEnum, GLES30.GL_TEXTURE_MIN_FILTER, minFilter);
            GLES30.glTexParameteri(target.glesEnum, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
            GlBuffer.checkGlError("Failed to set texture filter", "glTexParameteri");
            GLES30.glTexParameteri(target.glesEnum, GLES30.GL_TEXTURE_WRAP_S, wrapMode.glesEnum);
            GLES30.glTexParameteri(target.glesEnum, GLES30.GL_TEXTURE_WRAP_T, wrapMode.glesEnum);
            GlBuffer.checkGlError("Failed to set texture wrap mode", "glTexParameteri");
        } catch (Throwable t) {
            // Releases the name generated above, so a failed constructor leaves no GL texture
            // behind.
            close();
            throw t;
        }
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Draws the text on a filled rectangle, in a bitmap just large enough for it plus a margin of
     * a quarter of the text size.
     */
    public static Bitmap createLabelBitmap(String text, int textColor, int backgroundColor, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(24.0f * density);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Example: at density 2 the text size is 48 and the margin is 12, so text bounds of 100x30
        // give a 124x54 bitmap.
        int margin = (int) (paint.getTextSize() / 4.0f);
        // Math.max keeps both sides at least 1, because createBitmap rejects a zero size.
        int width = Math.max(1, bounds.width() + 2 * margin);
        int height = Math.max(1, bounds.height() + 2 * margin);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        // Bounds are measured from the baseline, and top is negative, so subtracting left and top
        // puts the glyph box exactly at the margin.
        canvas.drawText(text, margin - bounds.left, margin - bounds.top, paint);
        return bitmap;
    }

    @Override
    public void close() {
        // The zero check makes repeated close calls do nothing.
        if (textureIds[0] != 0) {
            GLES30.glDeleteTextures(1, textureIds, 0);
            GlBuffer.checkGlError("Failed to free texture", "glDeleteTextures");
            textureIds[0] = 0;
            textureId = 0;
        }
    }
}
