/*
 * Downloads the demo project's images when fewer JPEGs exist locally than the metadata's initial
 * image count, then publishes the outcome. It shows DEMO_DOWNLOAD first and clears the
 * downloader's cancelled and completed flags. It then hands the continuation to ArchiveCallback
 * through a MapViewHolder, paired with a ViewportChangeHandler for the view model. Otherwise it
 * resumes at once with NO_INTERNET or NONE. The resumed state replaces the UI state, and NONE also
 * reloads the file list.
 */
package com.gardelio.activities.brasaRoActivity

import app.brasaro.coroutines.ViewportChangeHandler
import cloud.MapViewHolder
import app.download.ArchiveCallback
import logging.Logger2
import protobuf.NetworkUtils
import app.storage2.ProjectFiles
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class DownloadDemoImagesCoroutine(
  private val viewModel: BrasaRoViewModel
) : suspend (CoroutineScope) -> Unit {
  /** Java code launches this as a coroutine body, built with its completion (unused). */
  constructor(viewModel: BrasaRoViewModel, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) : this(viewModel)

  override suspend fun invoke(scope: CoroutineScope) = run()

  suspend fun run() {
    val cloudModel = viewModel.cloudModel
    // Non-demo projects return without changing the UI state.
    if (!cloudModel.isDemoProject()) return

    viewModel.uiState.value = BrasaRoViewModel.ViewState.DEMO_DOWNLOAD

    val state = viewModel.cloudModel
    val listener = ViewportChangeHandler(viewModel)


    val output: BrasaRoViewModel.ViewState =
      suspendCoroutine<BrasaRoViewModel.ViewState> { continuation: Continuation<BrasaRoViewModel.ViewState> ->
        try {
          if (!NetworkUtils.isOnline(state.context)) {
            continuation.resume(BrasaRoViewModel.ViewState.NO_INTERNET)
          } else {
            val downloader = state.photoDownloader
            // Both flags are cleared before the JPEG count is checked, so they are reset even when
            // no fetch follows.
            downloader?.cancelled = false
            downloader?.completed = false
            // For example, 3 JPEGs against an initialImageCount of 10 starts the fetch, while 10
            // or more resumes with NONE.
            if (ProjectFiles.countJpgsIn(state.file) < state.metadata.initialImageCount) {
              val photoDownloader = state.photoDownloader
              photoDownloader?.fetchShareToken(
                ArchiveCallback(
                  photoDownloader,
                  state.context,
                  state.file,
                  MapViewHolder(
                    continuation,
                    listener
                  )
                )
              )
            } else {
              continuation.resume(BrasaRoViewModel.ViewState.NONE)
            }
          }
        } catch (e: IllegalStateException) {
          // Resuming the same continuation a second time throws IllegalStateException; that
          // exception is logged here and does not propagate.
          Logger2.logError("Error resuming coroutine: ${e.message}")
        }
      }

    viewModel.uiState.value = output
    if (output === BrasaRoViewModel.ViewState.NONE) {
      viewModel.loadFileList()
    }

  }
}
