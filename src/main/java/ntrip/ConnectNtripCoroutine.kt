/*
 * Opens a socket to the caster, sends the request's bytes, and accepts the reply only if it
 * contains " OK"; it then runs readMessageLoop on the same request. The socket, streams and
 * connected flag are stored on the request for the loop and close to use, and state changes are
 * posted on the main dispatcher. Any exception or rejected reply ends in an ERROR state, a log
 * line and request.close().
 */
package ntrip

import android.util.Log
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.LogBuffer
import tracker.ConnectionState

/**
 * Establishes connection with NTRIP caster and starts read message loop.
 */
internal suspend fun connectNtrip(request: SocketRequest) {
    // CONNECTING is reported before any socket work, so listeners see the attempt even when
    // connecting fails at once.
    withContext(Dispatchers.Main) {
        request.onStateChange?.invoke(ConnectionState.CONNECTING)
    }

    try {
        request.socket = Socket()
        if (request.socket?.isClosed == false) {
            request.socket?.connect(
                InetSocketAddress(
                    request.connection.getURL().host,
                    request.connection.getURL().port
                )
            )

            request.inputStream = request.socket?.getInputStream()
            request.outputStream = request.socket?.getOutputStream()

            val requestData = request.buildRequestBytes()

            val out = request.outputStream
            out?.write(requestData)
        }

        try {
            if (request.socket?.isClosed == false) {
                var bytes = ByteArray(LogBuffer.bufferSize)
                val input = request.inputStream
                val read = input?.read(bytes)

                // Only the bytes actually read are kept; a 12-byte reply gives indices 0 through
                // 11.
                bytes = bytes.sliceArray(0 until read!!)
                val firstLine = bytes.decodeToString()

                if (firstLine.contains(" OK")) {
                    request.connected = true

                    // The loop runs on IO inside this Main block, so connectNtrip does not return
                    // until the loop ends.
                    withContext(Dispatchers.Main) {
                        request.onStateChange?.invoke(ConnectionState.CONNECT)

                        withContext(Dispatchers.IO) {
                            readMessageLoop(request)
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        request.onStateChange?.invoke(ConnectionState.ERROR.setMessage(bytes.decodeToString()))
                        Log.e("[NTRIP]", "Error: ${bytes.decodeToString()}")

                        request.close()
                    }
                }
            }
        } catch (error: Exception) {
            withContext(Dispatchers.Main) {
                request.onStateChange?.invoke(ConnectionState.ERROR.setMessage(error.message ?: ""))
                Log.e("[NTRIP]", "Error: ${error.message}")

                request.close()
            }
        }
    } catch (error: Exception) {
        // Covers failures while connecting or sending; a null message becomes an empty string.
        withContext(Dispatchers.Main) {
            request.onStateChange?.invoke(ConnectionState.ERROR.setMessage(error.message ?: ""))
            Log.e("[NTRIP]", "Error: ${error.message}")

            request.close()
        }
    }
}
