/*
 * Wraps one NTRIP connection in a SocketRequest and drives it from a Main-dispatched scope. start
 * checks authentication, then sends every state change to statusListener on the main thread and
 * runs connectNtrip on the IO dispatcher. configure sends a GGA sentence on the open socket, but
 * only after a response has been received since the previous send. cancel and write failures both
 * close the SocketRequest.
 */
package ntrip

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import auth.Authentication
import java.net.HttpURLConnection
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tracker.ConnectionState
import tracker.GgaMessage

class NetworkNtripTask(connection: HttpURLConnection): NtripTask {

    @JvmField val task = SocketRequest(connection)

    /**
     * Exceptions escaping coroutines in this scope are only logged.
     */
    private val scope = CoroutineScope(Dispatchers.Main + LoggingExceptionHandler())

    @JvmField var statusListener: ((ConnectionState) -> Unit)? = null

    override fun setStateListener(listener: (ConnectionState) -> Unit) {
        statusListener = listener
    }

    /**
     * Clearing responseReceived before writing lets one sentence through per received response. A
     * write failure reports ERROR with the exception message and closes the request.
     */
    override fun configure(message: GgaMessage) {
        val payload = message.raw + task.lineSeparator
        val payloadBuffer = payload.toByteArray()
        if (task.connected && task.responseReceived) {
            task.responseReceived = false

            try {
                val socket = task.socket
                // The write is silently skipped if the socket is missing, closed or not connected.
                if (socket != null && !socket.isClosed && socket.isConnected) {
                    val stream = task.outputStream
                    stream?.write(payloadBuffer)
                }
            } catch (e: Exception) {
                task.onStateChange?.invoke(ConnectionState.ERROR.setMessage(e.message?: ""))
                task.close()
            }

            task.running = true
        }
    }

    /**
     * Reports the socket's connected flag, not the running flag set by configure.
     */
    override fun isRunning(): Boolean =
        task.connected

    override fun cancel() {
        task.close()
    }

    override fun start() {
        if (!Authentication.isAuthenticated) {
            Log.e("[NTRIP]", "Error: Authentication")
            return
        }

        // State changes may come from the IO thread, so they are relayed through the Main scope
        // before reaching the listener.
        task.onStateChange = { state ->
            scope.launch {
                statusListener?.invoke(state)
            }
        }

        scope.launch {
            withContext(Dispatchers.IO) {
                connectNtrip(task)
            }
        }
    }

    private class LoggingExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("[NTRIP]", exception.message.toString())
        }

    }

}
