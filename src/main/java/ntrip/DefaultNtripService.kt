/*
 * Talks to an NTRIP caster over HttpURLConnection, both to list its mount points and to open a
 * correction stream for one mount point. openHttpConnection builds every request, adding the GET
 * method and Basic credentials. connect adds the GGA header and hands the connection to a
 * NetworkNtripTask, which the caller must start. mountpoints downloads the source table on the IO
 * dispatcher, turns its "STR" lines into Mountpoint objects and posts the list or an error message
 * to the callback on a Main-dispatched scope. The callback is also used by MountpointsErrorHandler
 * for any exception thrown inside the launched coroutine.
 */
package ntrip

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import auth.Authentication
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.LogBuffer
import tracker.GgaMessage
import app.location.Result

class DefaultNtripService : ViewModel(), NtripService {

    override fun connect(ntripInformation: NtripConnectionInformation, mountPoint: String, message: GgaMessage): NtripTask {
        // Passing a mount point appends it as the URL path. The returned task opens nothing until
        // its start is called.
        val connection = openHttpConnection(ntripInformation, mountPoint)
        connection.setRequestProperty("Ntrip-GGA", message.raw)
        // The connect timeout is read from LogBuffer each time connect runs.
        connection.connectTimeout = LogBuffer.connectTimeout
        return NetworkNtripTask(connection)
    }

    override fun mountpoints(ntripConnectionInformation: NtripConnectionInformation, callback: (List<Mountpoint>?, String?) -> Unit) {
        // Fails fast through the callback, so an unauthenticated caller still gets exactly one
        // reply.
        if (!Authentication.isAuthenticated) {
            Log.e("[NTRIPService]", "Error: Authentication")
            callback.invoke(null, "Error: Authentication")
            return
        }

        val name = CoroutineName("[NTRIPService]")
        // A separate Main scope, outside viewModelScope, is used only to deliver callbacks on the
        // main thread.
        val scope = CoroutineScope(Dispatchers.Main + name)
        val handler = MountpointsErrorHandler(scope, callback)

        // The handler routes uncaught failures to the callback, and Dispatchers.IO runs the
        // network work off the main thread.
        viewModelScope.launch(handler + name + Dispatchers.IO) {
            val connection = openHttpConnection(ntripConnectionInformation, null)
            // onResult is attached before connectMount is called, so the result of that request is
            // never missed.
            val request = SocketRequest(connection).apply {
                onResult = { result ->
                    when (result) {
                        is Result.Success -> {
                            // Normalizing CRLF to LF lets a single split on "\n" handle either
                            // line ending.
                            val responseText = result.bytes.decodeToString().replace("\r\n", "\n")
                            val lines = responseText.split("\n")

                            val items = mutableListOf<Mountpoint>()

                            lines.forEach { rawLine ->
                                val tokens = rawLine.split(";").toMutableList()

                                // Source table "STR" records carry at least this many fields
                                val numberOfFields = 19
                                // Lines with fewer than 19 fields, or records other than "STR",
                                // are skipped without error.
                                if (tokens.size >= numberOfFields && tokens[0] == "STR") {
                                    val mountpoint = Mountpoint()
                                    mountpoint.name = tokens[1]
                                    val formatDetails = tokens[2]
                                    val format = Mountpoint.DataFormat(tokens[3])
                                    val formatOptions = tokens[4]
                                    // Takes the first recognized digit of the field, e.g. "2"
                                    // gives l2PhaseIncluded; a field with no 0/1/2 gives null.
                                    val carrierPhase = tokens[5].firstNotNullOfOrNull { phase ->
                                        when (phase) {
                                            '0' -> Mountpoint.CarrierPhase.noPhaseIncluded
                                            '1' -> Mountpoint.CarrierPhase.l1PhaseIncluded
                                            '2' -> Mountpoint.CarrierPhase.l2PhaseIncluded
                                            else -> null
                                        }
                                    }

                                    val navigationSystems = mutableListOf<Mountpoint.NavigationSystem>()
                                    // Systems are "+"-separated, e.g. "GPS+GLO" yields gps and
                                    // glonass; unrecognized names are dropped.
                                    tokens[6].split("+").forEach { navigationSystem ->
                                        val system = when(navigationSystem) {
                                            "GPS" -> Mountpoint.NavigationSystem.gps
                                            "GLO", "GLONASS" -> Mountpoint.NavigationSystem.glonass
                                            "GAL" -> Mountpoint.NavigationSystem.galileo
                                            "QZS" -> Mountpoint.NavigationSystem.qzss
                                            "BDS" -> Mountpoint.NavigationSystem.bds
                                            "SBAS" -> Mountpoint.NavigationSystem.sbas
                                            "IRS" -> Mountpoint.NavigationSystem.irs

                                            else -> null
                                        }
                                        system?.let { navigationSystems += it }
                                    }

                                    val network = tokens[7]
                                    val country = tokens[8]
                                    // A non-numeric coordinate leaves the field null rather than
                                    // failing the line.
                                    mountpoint.latitude = tokens[9].toDoubleOrNull()
                                    mountpoint.longitude = tokens[10].toDoubleOrNull()
                                    val noNMEA = tokens[11] == "1"
                                    val solution = tokens[12] == "0"
                                    val generator = tokens[13]
                                    val compression = tokens[14]

                                    val authentications = mutableListOf<Mountpoint.Authentication>()
                                    // Authentication codes are comma-separated; only N, B and D
                                    // are mapped.
                                    tokens[15].split(",").forEach { authMethod ->
                                        val method = when(authMethod) {
                                            "N" -> Mountpoint.Authentication.none
                                            "B" -> Mountpoint.Authentication.basic
                                            "D" -> Mountpoint.Authentication.digest
                                            else -> null
                                        }
                                        method?.let { authentications += it }
                                    }

                                    val fee = tokens[16] == "Y"
                                    // A non-numeric value in field 17 is ignored so that the rest
                                    // of the line still parses.
                                    try {
                                        tokens[17].toDouble()
                                    } catch (e: Exception) {
                                    }
                                    val mountPointUrl = tokens[18]

                                    // Of the parsed fields, only name, latitude and longitude are
                                    // set on the stored Mountpoint.
                                    items += mountpoint
                                }
                            }

                            // The list, which may be empty, is delivered on the main thread with
                            // the status string "success".
                            scope.launch {
                                callback.invoke(items, "success") // as MountpointsSuccessLambda
                            }
                        }

                        is Result.Failure -> {
                            scope.launch {
                                // When the exception has no message, the callback receives the
                                // text "null".
                                callback.invoke(null, result.exception.message.toString()) // as MountpointsErrorLambda
                            }
                        }
                    }

                    close()
                }
            }

            // Authentication is checked again after the request is built. When it fails, the
            // coroutine returns without calling the callback.
            if (!Authentication.isAuthenticated) {
                Log.e("[NTRIP]", "Error: Authentication")
                return@launch
            }

            withContext(Dispatchers.IO) {
                request.connectMount()
            }
        }
    }

    private fun openHttpConnection(info: NtripConnectionInformation, mountPoint: String?): HttpURLConnection {
        val hostname = info.hostname
        val basePort = info.port

        val hostnameWithProtocol = if (hostname.startsWith("http://")) hostname else "http://$hostname"
        val mountPointUrl = if (mountPoint == null) "" else "/$mountPoint"
        val mountUrl = "$hostnameWithProtocol:$basePort$mountPointUrl"
        val connection = URL(mountUrl).openConnection() as HttpURLConnection

        connection.requestMethod = "GET"
        // Basic credentials are the Base64 of "username:password".
        val authEncoded =  Base64.getEncoder().encodeToString("${info.username}:${info.password}".toByteArray())
        connection.setRequestProperty("Authorization", "Basic $authEncoded")
        connection.setRequestProperty("User-Agent", "NTRIP ExampleCorp/1.0")
        connection.setRequestProperty("Ntrip-Version", "Ntrip/2.0")
        connection.setRequestProperty("Host", "${hostname.removePrefix("http://")}:${info.port}")

        return connection
    }

    private class MountpointsErrorHandler(
        private val scope: CoroutineScope,
        private val callback: ((List<Mountpoint>?, String?) -> Unit),
    ) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

        /**
         * Reports the failure asynchronously on the Main scope instead of on the thread that
         * threw.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            scope.launch {
                callback.invoke(null, exception.message.toString())
            }
        }

    }

}
