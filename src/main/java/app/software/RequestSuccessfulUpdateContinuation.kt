package app.software

import app.network.ErrorReportHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext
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
    try {
        withContext(SupervisorJob() + Dispatchers.IO + CoroutineName("put request") + ErrorReportHandler(CoroutineExceptionHandler)) { HttpRequests.putRequest(urlConnection, body) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // the request either succeeds or it does not; the caller is not told, the failure goes to
        // the calling coroutine's exception handler
        coroutineContext[CoroutineExceptionHandler]?.handleException(coroutineContext, e)
    }

}
