package app.overlay;

import android.opengl.GLES30;

import java.io.Closeable;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Geometry to draw: a primitive type, optional indices and one vertex buffer per attribute
 * (attribute location i reads vertexBuffers[i]), bound together in a vertex array object.
 */
public class Mesh implements Closeable {

    public enum PrimitiveType {
        POINTS(GLES30.GL_POINTS),
        LINE_STRIP(GLES30.GL_LINE_STRIP),
        LINE_LOOP(GLES30.GL_LINE_LOOP),
        LINES(GLES30.GL_LINES),
        TRIANGLE_STRIP(GLES30.GL_TRIANGLE_STRIP),
        TRIANGLE_FAN(GLES30.GL_TRIANGLE_FAN),
        TRIANGLES(GLES30.GL_TRIANGLES);

        public final int glesEnum;

        PrimitiveType(int glesEnum) {
            this.glesEnum = glesEnum;
        }
    }

    public final int[] vertexArrayId = {0};
    public final PrimitiveType primitiveType;
    public IndexBuffer indexBuffer;
    public final VertexBuffer[] vertexBuffers;
    /** Line width for line primitives; drawing nodes pass it to glLineWidth. */
    public float lineWidth = 1.0f;
    /** Vertices to draw without indices; -1 means every vertex of the first buffer. */
    public int vertexCount = -1;
    /** True while indexBuffer was created by this mesh from uploaded indices. */
    private boolean ownsIndexBuffer = false;

    public Mesh(PrimitiveType primitiveType, IndexBuffer indexBuffer, VertexBuffer[] vertexBuffers) {
        if (vertexBuffers == null || vertexBuffers.length == 0) {
            throw new IllegalArgumentException("Must pass at least one vertex buffer");
        }
        this.primitiveType = primitiveType;
        this.indexBuffer = indexBuffer;
        this.vertexBuffers = vertexBuffers;
        try {
            GLES30.glGenVertexArrays(1, vertexArrayId, 0);
            GlBuffer.checkGlError("Failed to generate a vertex array", "glGenVertexArrays");
            bindAttributes();
        } catch (Throwable t) {
            close();
            throw t;
        }
    }

    private void bindAttributes() {
        GLES30.glBindVertexArray(vertexArrayId[0]);
        GlBuffer.checkGlError("Failed to bind vertex array object", "glBindVertexArray");
        if (indexBuffer != null) {
            GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.getBufferId());
        }
        for (int i = 0; i < vertexBuffers.length; ++i) {
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBuffers[i].buffer.getBufferId());
            GlBuffer.checkGlError("Failed to bind vertex buffer", "glBindBuffer");
            GLES30.glVertexAttribPointer(i, vertexBuffers[i].pointsPerVertex, GLES30.GL_FLOAT, false, 0, 0);
            GlBuffer.checkGlError("Failed to associate vertex buffer with vertex array", "glVertexAttribPointer");
            GLES30.glEnableVertexAttribArray(i);
            GlBuffer.checkGlError("Failed to enable vertex buffer", "glEnableVertexAttribArray");
        }
        GLES30.glBindVertexArray(0);
    }

    /**
     * Uploads positions to the first vertex buffer and colors (when given) to the second, sets the
     * vertex count and, when given, the indices (an IndexBuffer replaces the current one; an
     * IntBuffer is written into it). Offsets count floats; an empty range uploads everything.
     */
    public void upload(FloatBuffer positions, FloatBuffer colors, int vertexCount, int modifiedStart, int modifiedEnd, Object indices) {
        vertexBuffers[0].upload(positions, modifiedStart, modifiedEnd);
        if (colors != null && vertexBuffers.length > 1) {
            vertexBuffers[1].upload(colors, modifiedStart, modifiedEnd);
        }
        this.vertexCount = vertexCount;
        if (indices instanceof IndexBuffer) {
            if (indices != indexBuffer) {
                releaseOwnedIndexBuffer();
                indexBuffer = (IndexBuffer) indices;
                bindAttributes();
            }
        } else if (indices instanceof IntBuffer) {
            if (indexBuffer == null) {
                indexBuffer = new IndexBuffer((IntBuffer) indices);
                ownsIndexBuffer = true;
                bindAttributes();
            } else {
                indexBuffer.set((IntBuffer) indices);
            }
        }
    }

    /** Positions and colors with their own vertex count (floats per vertex of the first buffer). */
    public void update(FloatBuffer positions, FloatBuffer colors, int modifiedStart, int modifiedEnd, Object indices) {
        int count = positions == null ? 0 : positions.limit() / vertexBuffers[0].pointsPerVertex;
        upload(positions, colors, count, modifiedStart, modifiedEnd, indices);
    }

    /** Positions only, with an explicit vertex count. */
    public void update(FloatBuffer positions, int vertexCount, int modifiedStart, int modifiedEnd, Object indices) {
        upload(positions, null, vertexCount, modifiedStart, modifiedEnd, indices);
    }

    public void setVertexData(FloatBuffer positions, int vertexCount, int modifiedStart, int modifiedEnd, Object indices) {
        upload(positions, null, vertexCount, modifiedStart, modifiedEnd, indices);
    }

    public void updatePoints(FloatBuffer positions, int vertexCount, int modifiedStart, int modifiedEnd) {
        upload(positions, null, vertexCount, modifiedStart, modifiedEnd, null);
    }

    public void setVertices(FloatBuffer positions, int vertexCount, int modifiedStart, int modifiedEnd) {
        upload(positions, null, vertexCount, modifiedStart, modifiedEnd, null);
    }

    /** Uploads the positions and indices that the next draw uses. */
    public void render(FloatBuffer positions, int vertexCount, int modifiedStart, int modifiedEnd, IndexBuffer indices) {
        upload(positions, null, vertexCount, modifiedStart, modifiedEnd, indices);
    }

    /** Issues the draw call; the shader must already be in use. */
    public void lowLevelDraw() {
        if (vertexArrayId[0] == 0) {
            throw new IllegalStateException("Tried to draw a freed Mesh");
        }
        GLES30.glBindVertexArray(vertexArrayId[0]);
        GlBuffer.checkGlError("Failed to bind vertex array object", "glBindVertexArray");
        if (indexBuffer == null) {
            int count = vertexCount >= 0 ? vertexCount : vertexBuffers[0].buffer.size / vertexBuffers[0].pointsPerVertex;
            GLES30.glDrawArrays(primitiveType.glesEnum, 0, count);
            GlBuffer.checkGlError("Failed to draw vertex array object", "glDrawArrays");
        } else {
            GLES30.glDrawElements(primitiveType.glesEnum, indexBuffer.getSize(), GLES30.GL_UNSIGNED_INT, 0);
            GlBuffer.checkGlError("Failed to draw vertex array object with indices", "glDrawElements");
        }
        GLES30.glBindVertexArray(0);
    }

    @Override
    public void close() {
        if (vertexArrayId[0] != 0) {
            GLES30.glDeleteVertexArrays(1, vertexArrayId, 0);
            vertexArrayId[0] = 0;
        }
        releaseOwnedIndexBuffer();
    }

    private void releaseOwnedIndexBuffer() {
        if (ownsIndexBuffer && indexBuffer != null) {
            GLES30.glDeleteBuffers(1, new int[] {indexBuffer.getBufferId()}, 0);
        }
        ownsIndexBuffer = false;
    }
}
