/*
 * Opens a TCP socket to the connection URL's host and port, sends the request bytes, then collects
 * what the server sends until read returns -1. The bytes, or any exception from connecting,
 * writing or reading, go to onResult as Success or Failure on the main dispatcher.
 */
package ntrip

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.LogBuffer
import app.location.Result as Result2
import java.net.InetSocketAddress
import java.net.Socket

suspend fun SocketRequest.connectMount() {
    try {
        this.socket = Socket()
        this.socket?.connect(InetSocketAddress(connection.url.host, connection.url.port))
        this.inputStream = this.socket?.getInputStream()
        this.outputStream = this.socket?.getOutputStream()
        this.outputStream?.write(this@connectMount.buildRequestBytes())
        try {
            val savedBytes = mutableListOf<Byte>()
            var currentByte = 0
            withContext(Dispatchers.Main) {
                LogBuffer.messages
            }

            // Reads until end of stream; a missing stream is read as 0
            while ((this.inputStream?.read().also { currentByte = it ?: 0 } ?: 0) >= 0) {
                // read gives 0 to 255, so toByte keeps the bits but turns, for example, 200 into
                // -56.
                savedBytes.add(currentByte.toByte())
            }
            withContext(Dispatchers.Main) {
                this@connectMount.onResult?.invoke(Result2.Success(savedBytes.toByteArray()))
            }
        } catch (e: Exception) {
            // Only exceptions thrown while reading or delivering the result reach this catch.
            withContext(Dispatchers.Main) {
                LogBuffer.messages
                this@connectMount.onResult?.invoke(Result2.Failure(e))
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            LogBuffer.messages
            this@connectMount.onResult?.invoke(Result2.Failure(e))
        }
    }
}
