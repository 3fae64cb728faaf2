/*
 * Appends timestamped lines to the file at a Uri's path, doing all file work in coroutines on the
 * IO dispatcher. The constructor opens the stream in the background. appendText queues each line
 * on a single-thread dispatcher, so lines land in the order they were submitted. log turns BLE
 * traffic into such lines. Errors are dropped silently, so a failed open leaves the stream null
 * and later writes do nothing.
 */
package peripheral.logger

import android.net.Uri
import peripheral.logger.LogEvent as DefaultPeripheral
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PeripheralLogger(uri: Uri
) {

    private val DEVICE_TAG = "DEVICE"
    private val NMEA_TAG = "NMEA"
    private val BOOTLOADER_TAG = "BOOTLOADER"

    @Volatile
    internal var outputStream: FileOutputStream? = null
    internal val scope = CoroutineScope(Dispatchers.IO + CoroutineName("Logger") + LoggerErrorHandler())

    // One write at a time, so that appended lines are written in the order they were submitted.
    private val writeDispatcher = Dispatchers.IO.limitedParallelism(1)

    private var filePath =  uri.path

    init {
        scope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // Opens in append mode, so earlier contents of the file are kept.
                    outputStream = FileOutputStream(filePath, true)
                } catch (e: Exception) {
                }
            }
        }
    }

    fun appendText(text: String) {
        scope.launch(writeDispatcher) {
            try {
                val fmt = SimpleDateFormat("dd.MM.yyyy-HH-mm-ss-SSS")
                // Lines submitted before the stream has opened find it null and are discarded.
                outputStream?.write("${fmt.format(Date())} ${text}\n".toByteArray(charset = Charsets.UTF_8))
            } catch (e: Exception) {
            }
        }
    }

    fun log(bytes: ByteArray, type: DefaultPeripheral) {

        // Produces lines shaped as BLE, the type's name and the bytes in hex, joined by commas.
        appendText("BLE," + type.name + "," + bytes.toHexString())

        if (type == DefaultPeripheral.DID_RECEIVE) {

                scope.launch {
                    withContext(Dispatchers.IO) {

                    }
                }
        }
    }

    // Swallows any uncaught exception thrown inside the logger's coroutines.
    private class LoggerErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
        }
    }
}
