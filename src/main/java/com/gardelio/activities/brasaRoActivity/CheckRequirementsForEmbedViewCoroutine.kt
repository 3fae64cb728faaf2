/*
 * Decides whether the embed view can be shown, and either selects it or publishes a blocking
 * state. Being offline gives NO_INTERNET. A demo project reloads its downloader's saved state and
 * resumes with null. Any other project refreshes auth through AuthManager, passing a
 * ProjectStateCallback that holds the remote state and this continuation.
 */
package com.gardelio.activities.brasaRoActivity

import app.auth.AuthManager
import cloud.ProjectStateCallback
import protobuf.NetworkUtils
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class CheckRequirementsForEmbedViewCoroutine(
  private val viewModel: BrasaRoViewModel
) {

  suspend fun run() {
    val cloudModel = viewModel.cloudModel
    val projectState = viewModel.remoteState.value

    val output = suspendCoroutine { continuation: Continuation<BrasaRoViewModel.ViewState?> ->
      if (!NetworkUtils.isOnline(cloudModel.context)) {
        continuation.resume(BrasaRoViewModel.ViewState.NO_INTERNET)
      } else if (cloudModel.isDemoProject()) {
        val photoDownloader = cloudModel.photoDownloader
        photoDownloader?.loadSavedState()
        continuation.resume(null)
      } else {
        AuthManager.refreshAndReport(
          cloudModel.context,
          ProjectStateCallback(
            projectState, continuation
          )
        )
      }
    }


    // Null means nothing blocks the view, so isSelected is set to true.
    if (output == null) {
      viewModel.isSelected.value = true
    } else {
      viewModel.uiState.value = output
    }

  }

}
