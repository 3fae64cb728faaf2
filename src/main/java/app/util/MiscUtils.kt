@file:JvmName("MiscUtils")

package app.util

import android.opengl.GLES30
import android.opengl.GLException
import android.opengl.GLU
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.WithHint
import app.format.Formats
import app.gnss2.RtkLocation
import app.tracking.ArFrameState
import app.xmp.XmpFiles
import com.adobe.internal.xmp.XMPException
import com.adobe.internal.xmp.XMPMeta
import com.adobe.internal.xmp.XMPMetaFactory
import logging.Logger2
import util.CoordinateUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.json.JsonPrimitive
import okio.BufferedSink
import okio.BufferedSource
import okio.Sink
import okio.Source
import okio.sink
import okio.source
import okio.buffer as okioBuffer
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.Socket
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlin.reflect.KType

fun CoroutineContext.createScope(): CoroutineScope {
    // CoroutineScope(context) adds a Job when the context has none.
    return CoroutineScope(this)
}

val KType.asKClass: KClass<*>
    get() {
        val classifier = classifier
        return classifier as? KClass<*>
            ?: throw IllegalStateException("Only KClass supported as classifier, got $classifier")
    }

fun logGlErrors(priority: Int, tag: String, message: String) {
    val errors = getGlErrors()
    if (errors != null) {
        val errorString = formatGlErrors(tag, message, errors)
        Logger2.INSTANCE.log(priority, errorString)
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
    val xmpRegistry = XMPMetaFactory.getSchemaRegistry()

    val namespace = "http://pix4d.com/camera/1.0"
    val propertyPrefix = "Camera"
    // If registering the namespace prefix fails, the failure is logged and the properties are
    // still written.
    try {
        xmpRegistry.registerNamespace(namespace, propertyPrefix)
    } catch (e: XMPException) {
        Logger2.INSTANCE.error(e)
    }

    // Properties are set on the metadata read from this file and then written back to the same
    // path.
    val metadata = XmpFiles.read(camera.toString())

    try {
        with(metadata) {
            setProperty(
                namespace,
                "AppVersion",
                "FieldCapture 1.27.3 (1517)"
            )
            setProperty(namespace, "ModelType", "perspective")
            // Without a frame, pitch, yaw and roll are all written as 0.
            if (cameraFrame != null) {
                setProperty(namespace, "Pitch", CoordinateUtils.toEulerAngles(cameraFrame.camera).x)
                setProperty(namespace, "Yaw", CoordinateUtils.toEulerAngles(cameraFrame.camera).y)
                setProperty(namespace, "Roll", CoordinateUtils.toEulerAngles(cameraFrame.camera).z)
            } else {
                setProperty(namespace, "Pitch", 0)
                setProperty(namespace, "Yaw", 0)
                setProperty(namespace, "Roll", 0)
            }

            // Accuracy is fixed at 0.1 for both axes, whatever the frame holds.
            val horizontalAccuracy = 0.1
            val verticalAccuracy = 0.1
            writeGpsAccuracy(metadata, horizontalAccuracy, verticalAccuracy)

            setProperty(namespace, "HorizCS", "EPSG:4326")
            setProperty(namespace, "VertCS", "ellipsoidal")
            setProperty(namespace, "PrincipalPoint", principalPoint)
            setProperty(namespace, "PerspectiveFocalLength", focalLength)
            // Needs at least five coefficients or indexing throws. Only the first five are
            // written, joined by commas with no spaces.
            setProperty(
                namespace,
                "PerspectiveDistortion",
                Formats.formatDecimal(distortionCoefficient[0]) + "," +
                        Formats.formatDecimal(distortionCoefficient[1]) + "," +
                        Formats.formatDecimal(distortionCoefficient[2]) + "," +
                        Formats.formatDecimal(distortionCoefficient[3]) + "," +
                        Formats.formatDecimal(distortionCoefficient[4])
            )
        }
    } catch (e: XMPException) {
        Logger2.INSTANCE.error(e)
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
    metadata: XMPMeta,
    horizontalAccuracy: Double,
    verticalAccuracy: Double
) {
    // Only changes the in-memory metadata; the caller must write the file.
    try {
        with(metadata) {
            setProperty(
                "http://pix4d.com/camera/1.0",
                "GPSXYAccuracy",
                horizontalAccuracy
            )
            setProperty("http://pix4d.com/camera/1.0", "GPSZAccuracy", verticalAccuracy)
        }
    } catch (e: XMPException) {
        Logger2.INSTANCE.error(e)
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
    val xmpRegistry = XMPMetaFactory.getSchemaRegistry()

    val namespace = "http://pix4d.com/camera/1.0"
    val propertyPrefix = "Camera"
    try {
        xmpRegistry.registerNamespace(namespace, propertyPrefix)
    } catch (e: XMPException) {
        Logger2.INSTANCE.error(e)
    }

    val metadata = XmpFiles.read(camera.toString())

    try {
        with(metadata) {
            setProperty(namespace, "HorizCS", horizontalCoordinateSystemName)
            setProperty(namespace, "VertCS", verticalCoordinateSystemName)
        }
    } catch (e: XMPException) {
        Logger2.INSTANCE.error(e)
    }

    XmpFiles.write(camera.toString(), metadata)
}

/**
 * Writes the RTK position and its accuracy to XMP related with the camera.
 *
 * @param metadata The XMP document where the RTK position should be written.
 * @param location The RTK location object to retrieve position data.
 */
fun writeRtkPosition(metadata: XMPMeta, location: RtkLocation) {
    // Does not save the file; the caller writes the metadata afterwards.
    try {
        with(metadata) {
            setProperty(
                "http://pix4d.com/camera/1.0",
                "RTKLatitude",
                location.latitude
            )
            setProperty(
                "http://pix4d.com/camera/1.0",
                "RTKLongitude",
                location.longitude
            )
            setProperty(
                "http://pix4d.com/camera/1.0",
                "RTKAltitude",
                location.altitude
            )
            setProperty(
                "http://pix4d.com/camera/1.0",
                "RTKXYAccuracy",
                location.horizontalAccuracy
            )
            setProperty(
                "http://pix4d.com/camera/1.0",
                "RTKZAccuracy",
                location.verticalAccuracy
            )
        }
    } catch (e: XMPException) {
        Logger2.INSTANCE.error(e)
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
  val EMPTY_ARRAY: Array<SerialDescriptor> = emptyArray()

  // CONDITION_FALSE and unwrapSegment were copies of kotlinx.coroutines internals (internal to that library); nothing in the app used them.

  /**
   * Converts a nullable list of descriptors into a valid array of descriptors.
   *
   * @param elements the nullable list of descriptors.
   * @return the valid array of descriptors.
   */
  fun toArrayOrEmpty(elements: List<SerialDescriptor>?): Array<SerialDescriptor> =
      if (elements.isNullOrEmpty()) EMPTY_ARRAY else elements.toTypedArray()

  /**
   * Collects the values at every index of the given descriptor into a set.
   *
   * @param e the descriptor.
   * @return the set.
   */
  fun toSet(e: SerialDescriptor): Set<*> = when (e) {
    else -> (0 until e.elementsCount).mapTo(HashSet<Any?>(e.elementsCount)) { i -> e.getElementName(i) }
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
   * Parses the content of this primitive as an int.
   *
   * @return the content as an integer.
   */
  fun JsonPrimitive.toInt() = content.toInt()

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


fun Sink.buffer(): BufferedSink = okioBuffer()

fun Source.bufferSource(): BufferedSource = okioBuffer()

/**
 * Returns a sink that writes to this socket.
 */
@Throws(IOException::class)
fun Socket.socketSink(): Sink {
    // okio's socket sink wraps the stream in a timeout that closes the socket when it fires.
    return sink()
}

/**
 * Returns a source that reads from this socket.
 */
@Throws(IOException::class)
fun Socket.socketSource(): Source {
    // okio's socket source wraps the stream in a timeout that closes the socket when it fires.
    return source()
}

