package app.overlay;

import android.opengl.GLES30;
import android.opengl.GLException;
import android.opengl.GLU;

import java.nio.Buffer;

/**
 * One OpenGL buffer object (vertex or element data). size and capacity count entries, not bytes;
 * the storage only ever grows.
 */
public class GlBuffer {

    public final int target;
    public final int numberOfBytesPerEntry;
    public final int[] bufferId = {0};
    public int size;
    public int capacity;

    public GlBuffer(int target, int numberOfBytesPerEntry, Buffer entries) {
        if (entries != null) {
            if (!entries.isDirect()) {
                throw new IllegalArgumentException("If non-null, entries buffer must be a direct buffer");
            }
            // Zero-sized buffer objects are not allowed, so an empty buffer is treated as null.
            if (entries.limit() == 0) {
                entries = null;
            }
        }
        this.target = target;
        this.numberOfBytesPerEntry = numberOfBytesPerEntry;
        if (entries == null) {
            this.size = 0;
            this.capacity = 0;
        } else {
            this.size = entries.limit();
            this.capacity = entries.limit();
        }
        try {
            GLES30.glBindVertexArray(0);
            checkGlError("Failed to unbind vertex array", "glBindVertexArray");
            GLES30.glGenBuffers(1, bufferId, 0);
            checkGlError("Failed to generate buffers", "glGenBuffers");
            GLES30.glBindBuffer(target, bufferId[0]);
            checkGlError("Failed to bind buffer object", "glBindBuffer");
            if (entries != null) {
                entries.rewind();
                GLES30.glBufferData(target, entries.limit() * numberOfBytesPerEntry, entries, GLES30.GL_DYNAMIC_DRAW);
            }
            checkGlError("Failed to populate buffer object", "glBufferData");
        } catch (Throwable t) {
            release();
            throw t;
        }
    }

    /**
     * Replaces the whole content. Larger data reallocates the storage; smaller data is written in
     * place. Null or empty data only marks the buffer empty.
     */
    public void set(Buffer entries) {
        if (entries == null || entries.limit() == 0) {
            size = 0;
            return;
        }
        if (!entries.isDirect()) {
            throw new IllegalArgumentException("If non-null, entries buffer must be a direct buffer");
        }
        GLES30.glBindBuffer(target, bufferId[0]);
        checkGlError("Failed to bind buffer object", "glBindBuffer");
        entries.rewind();
        if (entries.limit() <= capacity) {
            GLES30.glBufferSubData(target, 0, entries.limit() * numberOfBytesPerEntry, entries);
            checkGlError("Failed to populate buffer object", "glBufferSubData");
            size = entries.limit();
        } else {
            GLES30.glBufferData(target, entries.limit() * numberOfBytesPerEntry, entries, GLES30.GL_DYNAMIC_DRAW);
            checkGlError("Failed to populate buffer object", "glBufferData");
            size = entries.limit();
            capacity = entries.limit();
        }
    }

    /** Deletes the GL buffer object; later calls do nothing. */
    public void release() {
        if (bufferId[0] != 0) {
            GLES30.glDeleteBuffers(1, bufferId, 0);
            checkGlError("Failed to free buffer object", "glDeleteBuffers");
            bufferId[0] = 0;
        }
    }

    public void delete() {
        release();
    }

    public int getBufferId() {
        return bufferId[0];
    }

    public int getSize() {
        return size;
    }

    /** Throws a GLException naming the failed call when GL has recorded errors. */
    public static void checkGlError(String reason, String api) {
        StringBuilder errors = null;
        int error;
        int firstError = GLES30.GL_NO_ERROR;
        while ((error = GLES30.glGetError()) != GLES30.GL_NO_ERROR) {
            if (errors == null) {
                errors = new StringBuilder(reason).append(": ").append(api).append(":");
                firstError = error;
            }
            errors.append(' ').append(GLU.gluErrorString(error));
        }
        if (errors != null) {
            throw new GLException(firstError, errors.toString());
        }
    }
}
