package app.overlay;

import android.opengl.GLES30;

import java.io.Closeable;
import java.nio.IntBuffer;

/** An OpenGL element buffer of int indices. */
public class IndexBuffer implements Closeable {

    public final GlBuffer buffer;
    /** The same buffer object as buffer. */
    public final GlBuffer handle;

    public IndexBuffer(IntBuffer entries) {
        this.buffer = new GlBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, Integer.BYTES, entries);
        this.handle = this.buffer;
    }

    /** Replaces the indices; null or empty data leaves an empty buffer. */
    public void set(IntBuffer entries) {
        buffer.set(entries);
    }

    public int getBufferId() {
        return buffer.getBufferId();
    }

    public int getSize() {
        return buffer.getSize();
    }

    @Override
    public void close() {
        buffer.release();
    }
}
