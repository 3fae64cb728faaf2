/*
 * Reads blocks from the caster's input stream and forwards each one to onError in 100-byte pieces
 * on the main dispatcher, reading the next block only after the previous one is sent.
 */
package ntrip

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import logging.LogBuffer
import tracker.ConnectionState
import java.net.SocketException

/**
 * Continuously receives messages from the caster.
 */
internal suspend fun readMessageLoop(request: SocketRequest) {
    var bytes = ByteArray(LogBuffer.bufferSize)
    var read: Int? = request.inputStream?.read(bytes) ?: return

    // Waits for the flag before each block is forwarded.
    while (read!! > 0 && request.connected) {
        if (request.running) {
            request.running = false

            val availableBytes = bytes.sliceArray(0 until read!!)

            // Data is forwarded in chunks of 100 bytes.
            for (array in availableBytes.toList().chunked(100)) {
                withContext(Dispatchers.Main) {
                    request.onError?.invoke(array.toByteArray(), null)
                }

                delay(100)
            }

            try {
                bytes = ByteArray(LogBuffer.bufferSize)
                read = request.inputStream?.read(bytes)
            } catch (exception: SocketException) {
                // Called without switching to the main dispatcher, unlike the other callbacks.
                request.onStateChange?.invoke(ConnectionState.ERROR.setMessage(exception.message ?: ""))

                request.close()
            }

            request.responseReceived = true
        }
    }
}
