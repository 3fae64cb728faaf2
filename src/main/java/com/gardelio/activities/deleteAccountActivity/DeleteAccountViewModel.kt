/*
 * Sends an account deletion request and reports the outcome through the view model's state and
 * errorMessage. The coroutine suspends until the continuation handed to ContinuationFailureHandler
 * is resumed with a RequestResult. A failed result or an IOException sets DELETE_ERROR, and a
 * successful one sets DELETE_DONE.
 */
package com.gardelio.activities.deleteAccountActivity

import android.app.Application
import androidx.lifecycle.viewModelScope
import urls.AccountUrls
import app.auth.AuthManager
import app.auth.ContinuationFailureHandler
import app.auth.RequestResult
import app.upload3.AuthJsonObjectRequest
import app.prefs.AppPreferences
import com.gardelio.R
import kotlinx.coroutines.launch
import logging.Logger2
import org.json.JSONObject
import java.io.IOException
import kotlin.coroutines.suspendCoroutine

fun DeleteAccountViewModel.deleteAccount() = viewModelScope.launch {
    val applicationContext = getApplication<Application>().applicationContext
    try {
        // suspendCoroutine turns the callback-driven refreshAccessToken call into a suspending
        // one, and cont must be resumed exactly once.
        val response = suspendCoroutine<RequestResult> { cont ->
            val userUuid = AppPreferences.INSTANCE.getUserUuid(applicationContext)
            val url = "${AccountUrls.HTTPS_ACCOUNT_BASE}/rest/user_account/v4/users/${userUuid}/gdpr_deletion_request"
            val postData = JSONObject()

            AuthManager.refreshAccessToken(
                applicationContext,
                AuthJsonObjectRequest(
                    postData,
                    url,
                    ContinuationFailureHandler(cont)
                )
            )
        }

        if (!response.success) {
            // Falls back to the localized default text when the result has no message, so this
            // path never sets errorMessage to null.
            errorMessage.value = response.message
                ?: applicationContext.getString(R.string.account_delete_error_message_default)
            state.value = DeleteAccountViewModel.DeleteState.DELETE_ERROR
            Logger2.INSTANCE.error("failure ${response.message}")
        } else state.value = DeleteAccountViewModel.DeleteState.DELETE_DONE
    } catch (e: IOException) {
        // localizedMessage can be null here, unlike the failure path above.
        errorMessage.value = e.localizedMessage
        state.value = DeleteAccountViewModel.DeleteState.DELETE_ERROR
    }
}
