package ntrip

import android.util.Log
import app.util.createScope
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

    private val task = SocketRequest(connection)

    private val scope = createScope(Dispatchers.Main + LoggingExceptionHandler())

    private var statusListener: ((ConnectionState) -> Unit)? = null

    override fun setStateListener(listener: (ConnectionState) -> Unit) {
        statusListener = listener
    }

    override fun configure(message: GgaMessage) {
        val payload = message.raw + task.lineSeparator
        val payloadBuffer = payload.toByteArray()
        if (task.isConnected && task.responseReceived) {
            task.responseReceived = false

            try {
                val socket = task.socket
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

    override val isRunning: Boolean
        get() = task.isConnected

    override fun cancel() {
        task.close()
    }

    override fun start() {
        if (!Authentication.isAuthenticated) {
            Log.e("[NTRIP]", "Error: Authentication")
            return
        }

        task.onStateChange = { state ->
            scope.launch {
                statusListener?.invoke(state)
            }
        }

        scope.launch {
            withContext(Dispatchers.IO) {
                connectNtripCoroutine(task)
            }
        }
    }

    private class LoggingExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e("[NTRIP]", exception.message.toString())
        }

    }

}
