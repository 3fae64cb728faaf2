package app.software

import app.network.ErrorReportHandler
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL

/**
 * Sends body as a form-encoded PUT. The caller gets no result and no error.
 */
suspend fun DefaultSoftwareProcess.requestSuccessfulUpdate(url: URL, body: String) {

    val urlConnection = url.openConnection() as HttpURLConnection
    urlConnection.requestMethod = "PUT"
    // Required for the connection to send a request body.
    urlConnection.doOutput = true
    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")

    // NOTE: ignore the result, it either succeeds or it does not
    withContext(SupervisorJob() + Dispatchers.IO + CoroutineName("put request") + ErrorReportHandler(CoroutineExceptionHandler)) { HttpRequests.putRequest(urlConnection, body) }

}
