/*
 * Owns one GL_ARRAY_BUFFER of floats and refills it from FloatBuffers, tracking in GlBuffer how
 * many floats are in use (size) and how many the GL storage holds (capacity). upload reuses the
 * storage when the data fits and reallocates it when it does not.
 */
package app.overlay;

import android.opengl.GLES30;

import androidx.annotation.Nullable;

import app.util.MiscUtils;

import java.io.Closeable;
import java.nio.FloatBuffer;

/// Encapsulates an OpenGL vertex buffer object and tracks the size and capacity of its data.
public class VertexBuffer implements Closeable {
	public final int pointsPerVertex;

	public final GlBuffer buffer;

	/**
	 * The length check counts floats, not vertices: with pointsPerVertex 3 a limit of 9 passes and
	 * 10 throws.
	 */
	public VertexBuffer(final int pointsPerVertex, @Nullable final FloatBuffer buffer) {
		// Optional buffer size validation.
		if ((buffer != null) && ((buffer.limit() % pointsPerVertex) != 0))
			throw new IllegalArgumentException("If non-null, vertex buffer data must be divisible by the number of data points per vertex");

		this.pointsPerVertex = pointsPerVertex;
		this.buffer = new GlBuffer(GLES30.GL_ARRAY_BUFFER, Float.BYTES, buffer);
	}

	public void upload(@Nullable final FloatBuffer buffer, final int modifiedStart, final int modifiedEnd) {
		// Optional buffer size validation.
		if ((buffer != null) && ((buffer.limit() % pointsPerVertex) != 0))
			throw new IllegalArgumentException("If non-null, vertex buffer data must be divisible by the number of data points per vertex");

		GlBuffer glBuffer = this.buffer;
		// Null or empty data skips GL entirely and only marks the buffer as holding 0 floats; the
		// storage and its capacity are kept.
		if (buffer != null && buffer.limit() != 0) {
			if (!buffer.isDirect())
				throw new IllegalArgumentException("If non-null, entries buffer must be a direct buffer");

			GLES30.glBindBuffer(glBuffer.target, glBuffer.bufferId[0]);
			MiscUtils.throwOnGlError("Failed to bind vertex buffer object", "glBindBuffer");
			// Rewinding makes GL read from index 0 when the whole buffer is sent.
			buffer.rewind();
			if (buffer.limit() <= glBuffer.capacity) {
				// The data fits into the allocated storage, so only the modified range is replaced.
				if (modifiedEnd > modifiedStart) {
					// modifiedStart and modifiedEnd are float indexes scaled to bytes here: start
					// 6 and end 12 with 4-byte floats write 24 bytes at offset 24.
					buffer.position(modifiedStart);
					int target = glBuffer.target;
					int bytesPerEntry = glBuffer.numberOfBytesPerEntry;
					GLES30.glBufferSubData(target, modifiedStart * bytesPerEntry, (modifiedEnd - modifiedStart) * bytesPerEntry, buffer);
				} else {
					GLES30.glBufferSubData(glBuffer.target, 0, buffer.limit() * glBuffer.numberOfBytesPerEntry, buffer);
				}
				MiscUtils.throwOnGlError("Failed to populate vertex buffer object", "glBufferSubData");
				glBuffer.size = buffer.limit();
			} else {
				// Capacity only grows here; a later, smaller upload keeps this storage and lowers
				// size alone.
				GLES30.glBufferData(glBuffer.target, buffer.limit() * glBuffer.numberOfBytesPerEntry, buffer, GLES30.GL_DYNAMIC_DRAW);
				MiscUtils.throwOnGlError("Failed to populate vertex buffer object", "glBufferData");
				glBuffer.size = buffer.limit();
				glBuffer.capacity = buffer.limit();
			}
		} else {
			glBuffer.size = 0;
		}
	}

	/// Releases the underlying buffer.
	@Override
	public void close() {
		buffer.release();
	}
}
