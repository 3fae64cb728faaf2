/*
 * Downloads one software version and reports the outcome through the callback. The URL is
 * softwareBaseUrl plus the version number, passed through NetworkUtils.redirect. The response is
 * read on the IO dispatcher. Success stores the bytes in chunks; failure passes the exception
 * message.
 */
package app.software

import app.network.ErrorLogHandler
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL
import app.location.Result as Result2

suspend fun DefaultSoftwareProcess.downloadVersion(version: Int, callback: (Boolean, String) -> Unit) {

    val urlConnection = URL(protobuf.NetworkUtils.redirect(softwareBaseUrl + version)).openConnection() as HttpURLConnection

    when (val result = withContext(Dispatchers.IO + SupervisorJob() + ErrorLogHandler(CoroutineExceptionHandler) + CoroutineName("get request")) { HttpRequests.readResponse(urlConnection) }) {

        is Result2.Success -> {
            // chunked(1) gives one single-item list per byte, so three bytes become three lists.
            chunks = result.bytes.toList().chunked(1)
            callback.invoke(true, "successful")
        }

        is Result2.Failure -> callback.invoke(false, result.exception.message.toString())

    }

}
