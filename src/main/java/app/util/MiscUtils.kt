package app.util

import android.opengl.GLES30
import android.opengl.GLException
import android.opengl.GLU
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.WithHint
import app.format.Formats
import app.geometry.toEulerAngles
import app.gnss2.RtkLocation
import app.tracking.ArFrameState
import app.xmp.XmpFiles
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.Socket

fun bi.f_2.createScope(): ri.a0_2 {
    return wi.d_2(if (h(ri.a1_2.b_2.s) == null) U(ri.d1_2(null)) else this)
}

val oi.i_2.asKClass: oi.b_2<*>
    get() {
        val classifier = c()
        return classifier as? oi.b_2<*>
            ?: throw IllegalStateException("Only KClass supported as classifier, got $classifier")
    }

fun logGlErrors(priority: Int, tag: String, message: String) {
    val errors = getGlErrors()
    if (errors != null) {
        val errorString = formatGlErrors(tag, message, errors)
        fk.a_2.a.j(priority, errorString)
    }
}

fun throwOnGlError(tag: String, message: String) {
    val errors = getGlErrors()
    if (errors != null) {
        // Only the first drained error becomes the exception's code; the message still lists all
        // of them.
        throw GLException(errors[0], formatGlErrors(tag, message, errors))
    }
}

/**
 * glGetError returns one error flag per call and clears it, so the loop drains every pending flag;
 * otherwise a later check would report errors that belong to this call. Returns null rather than
 * an empty list when there were none.
 */
fun getGlErrors(): List<Int>? {
    var error = GLES30.glGetError()
    if (error == GLES30.GL_NO_ERROR) {
        return null
    }
    val glErrors = mutableListOf(error)
    while (GLES30.glGetError().also { error = it } != GLES30.GL_NO_ERROR) {
        glErrors.add(error)
    }
    return glErrors
}

fun formatGlErrors(tag: String, message: String, glErrors: List<Int>): String {
    val errorString = StringBuilder(String.format("%s: %s: ", tag, message))
    for (i in glErrors.indices) {
        val error = glErrors[i]
        // Two errors give a message like "Tag: draw: invalid enum (1280), invalid value (1281)".
        errorString.append(String.format("%s (%d)", GLU.gluErrorString(error), error))
        if (i + 1 < glErrors.size) {
            errorString.append(", ")
        }
    }
    return errorString.toString()
}

fun setHintFromParent(
    connection: InputConnection?,
    outAttrs: EditorInfo,
    view: View
): InputConnection? {
    // A null connection or an explicitly set hint is returned untouched, so an existing hint is
    // never overwritten.
    if (connection == null || outAttrs.hintText != null) {
        return connection
    }
    var parent = view.parent
    // The walk stops once a parent is no longer a View, which is the top of the hierarchy.
    while (parent is View) {
        // Use the hint of the nearest ancestor that provides one
        if (parent is WithHint) {
            outAttrs.hintText = parent.hint
            break
        }
        parent = parent.parent
    }
    return connection
}

/**
 * Writes XMP metadata for the given camera frame to the specified file.
 *
 * This function sets various metadata such as camera orientation, perspective focal length, principal point, and distortion coefficients.
 *
 * @param camera The file to write the metadata to.
 * @param cameraFrame The camera frame to get metadata from.
 * @param focalLength The focal length of the camera.
 * @param principalPoint The principal point of the camera.
 * @param distortionCoefficient The distortion coefficients of the camera.
 */
fun writeCameraXmp(
    camera: File,
    cameraFrame: ArFrameState?,
    focalLength: Float,
    principalPoint: String,
    distortionCoefficient: FloatArray
) {
    val xmpRegistry = b2.f_2.a

    val namespace = "http://pix4d.com/camera/1.0"
    val propertyPrefix = "Camera"
    // If registering the namespace prefix fails, the failure is logged and the properties are
    // still written.
    try {
        (xmpRegistry as c2.m_2).e(namespace, propertyPrefix)
    } catch (e: b2.c_2) {
        fk.a_2.a.c(e)
    }

    // Properties are set on the metadata read from this file and then written back to the same
    // path.
    val metadata = XmpFiles.read(camera.toString())

    try {
        with(metadata as c2.i_2) {
            b(
                namespace,
                "AppVersion",
                "FieldCapture 1.27.3 (1517)"
            )
            b(namespace, "ModelType", "perspective")
            // Without a frame, pitch, yaw and roll are all written as 0.
            if (cameraFrame != null) {
                b(namespace, "Pitch", cameraFrame.camera.toEulerAngles().pitch)
                b(namespace, "Yaw", cameraFrame.camera.toEulerAngles().yaw)
                b(namespace, "Roll", cameraFrame.camera.toEulerAngles().roll)
            } else {
                b(namespace, "Pitch", 0)
                b(namespace, "Yaw", 0)
                b(namespace, "Roll", 0)
            }

            // Accuracy is fixed at 0.1 for both axes, whatever the frame holds.
            val horizontalAccuracy = 0.1
            val verticalAccuracy = 0.1
            writeGpsAccuracy(metadata, horizontalAccuracy, verticalAccuracy)

            b(namespace, "HorizCS", "EPSG:4326")
            b(namespace, "VertCS", "ellipsoidal")
            b(namespace, "PrincipalPoint", principalPoint)
            b(namespace, "PerspectiveFocalLength", focalLength)
            // Needs at least five coefficients or indexing throws. Only the first five are
            // written, joined by commas with no spaces.
            b(
                namespace,
                "PerspectiveDistortion",
                Formats.formatDecimal(distortionCoefficient[0]) + "," +
                        Formats.formatDecimal(distortionCoefficient[1]) + "," +
                        Formats.formatDecimal(distortionCoefficient[2]) + "," +
                        Formats.formatDecimal(distortionCoefficient[3]) + "," +
                        Formats.formatDecimal(distortionCoefficient[4])
            )
        }
    } catch (e: b2.c_2) {
        fk.a_2.a.c(e)
    }

    // Runs even when setting properties failed, so the file gets whatever was set before the
    // failure.
    XmpFiles.write(camera.toString(), metadata)
}

/**
 * Writes GPS horizontal and vertical accuracy values to XMP related with the camera.
 *
 * @param metadata The XMP document where GPS accuracy should be written.
 * @param horizontalAccuracy GPS horizontal accuracy in meters.
 * @param verticalAccuracy GPS vertical accuracy in meters.
 */
fun writeGpsAccuracy(
    metadata: b2.d_2,
    horizontalAccuracy: Double,
    verticalAccuracy: Double
) {
    // Only changes the in-memory metadata; the caller must write the file.
    try {
        with(metadata as c2.i_2) {
            b(
                "http://pix4d.com/camera/1.0",
                "GPSXYAccuracy",
                horizontalAccuracy
            )
            b("http://pix4d.com/camera/1.0", "GPSZAccuracy", verticalAccuracy)
        }
    } catch (e: b2.c_2) {
        fk.a_2.a.c(e)
    }
}

/**
 * Writes horizontal and vertical coordinate systems to the given file.
 *
 * @param camera the file into which the XMP is to be written.
 * @param horizontalCoordinateSystemName the horizontal coordinate system to write to XMP.
 * @param verticalCoordinateSystemName the vertical coordinate system to write to XMP.
 */
fun writeCoordinateSystems(
    camera: File,
    horizontalCoordinateSystemName: String,
    verticalCoordinateSystemName: String
) {
    val xmpRegistry = b2.f_2.a

    val namespace = "http://pix4d.com/camera/1.0"
    val propertyPrefix = "Camera"
    try {
        (xmpRegistry as c2.m_2).e(namespace, propertyPrefix)
    } catch (e: b2.c_2) {
        fk.a_2.a.c(e)
    }

    val metadata = XmpFiles.read(camera.toString())

    try {
        with(metadata as c2.i_2) {
            b(namespace, "HorizCS", horizontalCoordinateSystemName)
            b(namespace, "VertCS", verticalCoordinateSystemName)
        }
    } catch (e: b2.c_2) {
        fk.a_2.a.c(e)
    }

    XmpFiles.write(camera.toString(), metadata)
}

/**
 * Writes the RTK position and its accuracy to XMP related with the camera.
 *
 * @param metadata The XMP document where the RTK position should be written.
 * @param location The RTK location object to retrieve position data.
 */
fun writeRtkPosition(metadata: b2.d_2, location: RtkLocation) {
    // Does not save the file; the caller writes the metadata afterwards.
    try {
        with(metadata as c2.i_2) {
            b(
                "http://pix4d.com/camera/1.0",
                "RTKLatitude",
                location.latitude
            )
            b(
                "http://pix4d.com/camera/1.0",
                "RTKLongitude",
                location.longitude
            )
            b(
                "http://pix4d.com/camera/1.0",
                "RTKAltitude",
                location.altitude
            )
            b(
                "http://pix4d.com/camera/1.0",
                "RTKXYAccuracy",
                location.horizontalAccuracy
            )
            b(
                "http://pix4d.com/camera/1.0",
                "RTKZAccuracy",
                location.verticalAccuracy
            )
        }
    } catch (e: b2.c_2) {
        fk.a_2.a.c(e)
    }
}

/**
 * Zero is rejected as well, e.g. "count > 0 required but it was 0".
 */
fun checkPositive(value: Int, message: String): Int {
  require(value > 0) { "$message > 0 required but it was $value" }
  return value
}

/**
 * Provides array and precondition utility functions.
 *
 */
object Arrays {

  /**
   * One shared zero-length array is returned for every null or empty list.
   */
  val EMPTY_ARRAY: Array<aj.e_2> = emptyArray()

  val CONDITION_FALSE = wi.r_2("CONDITION_FALSE")

  /**
   * Converts a nullable list of descriptors into a valid array of descriptors.
   *
   * @param elements the nullable list of descriptors.
   * @return the valid array of descriptors.
   */
  fun toArrayOrEmpty(elements: List<aj.e_2>?): Array<aj.e_2> =
      if (elements.isNullOrEmpty()) EMPTY_ARRAY else elements.toTypedArray()

  /**
   * Collects the values at every index of the given descriptor into a set.
   *
   * @param e the descriptor.
   * @return the set.
   */
  fun toSet(e: aj.e_2): Set<*> = when (e) {
    // Reuse the set that is already available
    is cj.l_2 -> e.h()
    else -> (0 until e.e()).mapTo(HashSet<Any?>(e.e())) { i -> e.f(i) }
  }

  /**
   * Throws an Exception with the provided message if the expression is false.
   *
   * @param expression the expression to check.
   * @param message the message to show.
   */
  fun checkArgument(expression: Boolean, message: Any?) {
    // The message is turned into a string only on failure; a null message becomes "null".
    require(expression) { message.toString() }
  }

  /**
   * Throws an Exception if the expression is false.
   *
   * @param expression the expression to check.
   */
  fun checkArgument(expression: Boolean) {
    require(expression)
  }

  /**
   * Throws an Exception if the value is negative.
   *
   * @param value the value to check.
   * @return the value.
   */
  fun checkNonNegative(value: Int): Int {
    // Zero passes; only negative values throw.
    if (value < 0) {
      throw IllegalArgumentException()
    }
    return value
  }

  /**
   * Throws an Exception if the value is negative.
   *
   * @param value the value to check.
   * @param message the message.
   * @return the value.
   */
  fun checkNonNegative(value: Int, message: String) = value.apply {
    if (this < 0) {
      throw IllegalArgumentException(message)
    }
  }

  /**
   * Throws NullPointerException if an object is null.
   *
   * @param obj the object to check.
   * @param message the message to show.
   * @param <T> underlying type of the object.
   * @return the non null object.
   */
  fun <T> requireNonNull(obj: T?, message: Any?): T {
    // A null message produces the text "null".
    return obj ?: throw NullPointerException(message.toString())
  }

  /**
   * Throws an Exception if the expression is false.
   *
   * @param expression the expression to check.
   * @param message The error message.
   */
  fun checkState(expression: Boolean, message: String) {
      // Throws IllegalStateException, whereas checkArgument throws IllegalArgumentException.
      check(expression, { message })
  }

  /**
   * An identity match with h5.z_2.u throws IllegalStateException. Any other value is cast, which
   * throws ClassCastException if it is not a wi.q_2.
   */
  fun unwrapSegment(segment: Any?): wi.q_2<*> =
      if (segment === h5.z_2.u) error("Does not contain segment") else segment as wi.q_2<*>

  /**
   * Parses the content of this primitive as an int.
   *
   * @return the content as an integer.
   */
  fun dj.x.toInt() = c().toInt()

  /**
   * Returns <code>true</code> if the exception is thrown by a <code>getsockname</code> failure.
   */
  fun AssertionError.isGetsockNameFailure(): Boolean = cause != null && message?.contains("getsockname failed") ?: false
}

/**
 * Reads the contents of an InputStream into a string. The given input stream
 * will not be closed after this method completes, and thus can be used to
 * read more text (do note that reading from the stream may still be buffered).
 *
 * @param input
 *            the input stream to read from
 * @return the string read from the input
 * @throws IOException
 *             if the input stream is null or an I/O error occurs
 */
@Throws(IOException::class)
fun readStreamToString(input: InputStream?): String {
    // A null stream is reported as IOException, matching the declared @Throws.
    if (null == input) {
        throw IOException("Input stream must not be null")
    }
    // The reader is never closed, so the caller still owns the stream. The reader decodes with the
    // platform default charset.
    val reader = BufferedReader(InputStreamReader(input))
    var read: Int
    val buffer = CharArray(1024)
    val output = StringBuilder()
    // Each read may fill fewer than 1024 chars, so only `read` chars are appended. A result of -1
    // ends the loop.
    while ((reader.read(buffer).also { read = it }) != -1) {
        output.append(buffer, 0, read)
    }
    return output.toString()
}


fun wj.v_2.buffer(): wj.e_2 = wj.q_2(this)

fun wj.x.bufferSource(): wj.f_2 = wj.r_2(this)

/**
 * Returns a sink that writes to this socket.
 */
@Throws(IOException::class)
fun Socket.socketSink(): wj.v_2 {
    val socketTimeout = wj.w_2(this)
    // The same timeout object wraps the stream and is passed to the returned sink.
    val sink = wj.p_2(getOutputStream(), socketTimeout)
    return wj.b_2(socketTimeout, sink)
}

/**
 * Returns a source that reads from this socket.
 */
@Throws(IOException::class)
fun Socket.socketSource(): wj.x {
    val timeout = wj.w_2(this)
    // The same timeout object wraps the stream and is passed to the returned source.
    val source = wj.m_2(getInputStream(), timeout)
    return wj.c_2(timeout, source)
}

/**
 * Logs failed asset pack syncs and supplies the value provided by [j5.xa_2].
 */
class MiscCallbacks : n7.b_2, s5.h2_2, z8.g {

    override fun onFailure(e: Exception) {
        // The exception's toString is appended after the fixed text.
        f7.h2_2.e.i(String.format("Could not sync active asset packs. %s", e))
    }

    override fun zza(): Any? = j5.xa_2.t.zza().s()

    companion object {
        @JvmField
        val FAILURE_LISTENER = MiscCallbacks()

        @JvmField
        val PROVIDER = MiscCallbacks()
    }
}
