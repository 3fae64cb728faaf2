/*
 * Prepares a demo project when it is opened. It builds a new PhotoDownloader for the project's
 * cloud id, stores it on the cloud model and restores its saved state. Two preference flags record
 * whether the catchlog and point-cloud parts were downloaded. With both set, the demo is marked
 * ready; otherwise the folders of each unflagged part are deleted recursively, and the state
 * becomes DEMO_NO_INTERNET or DEMO_DOWNLOAD. Only DEMO_DOWNLOAD starts a share-token fetch, whose
 * UploadCallback gets a DemoDownloadListener built from LoadDemoStateHandler,
 * ProgressCallbackAdapter and the cloud model.
 */
package com.gardelio.activities.brasaRoActivity

import app.brasaro.coroutines.ProgressCallbackAdapter
import cloud.CatchlogFileFilter
import cloud.DemoDownloadListener
import cloud.PointCloudFileFilter
import app.download.PhotoDownloader
import app.download.UploadCallback
import protobuf.NetworkUtils
import app.prefs.AppPreferences
import app.storage2.ProjectFiles
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class LoadDemoCoroutine(
  private val viewModel: BrasaRoViewModel
) : suspend (CoroutineScope) -> Unit {
  /** Java code launches this as a coroutine body, built with its completion (unused). */
  constructor(viewModel: BrasaRoViewModel, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) : this(viewModel)

  override suspend fun invoke(scope: CoroutineScope) = run()

  suspend fun run() {
    val state = viewModel.cloudModel
    val output = suspendCoroutine<BrasaRoViewModel.ViewState> { continuation: Continuation<BrasaRoViewModel.ViewState> ->
      if (!state.isDemoProject()) {
        // Non-demo projects resume with NONE and get no downloader.
        continuation.resume(BrasaRoViewModel.ViewState.NONE)
      } else {
        // Each demo run replaces any earlier downloader on the cloud model.
        val photoDownloader = PhotoDownloader(state.metadata.cloudId, state.context)
        state.photoDownloader = photoDownloader
        photoDownloader.loadSavedState()
        val catchlogDownloaded = AppPreferences.INSTANCE.getBooleanPref(
          AppPreferences.demoProjectCatchlogDownloaded, state.context
        )
        val pcDownloaded = AppPreferences.INSTANCE.getBooleanPref(
          AppPreferences.demoProjectPCDownloaded, state.context
        )
        if (catchlogDownloaded && pcDownloaded) {
          state.demoReady = true
          continuation.resume(
            BrasaRoViewModel.ViewState.DEMO_READY
          )
        } else {
          // Only a part whose flag is false loses its folders; a flagged part keeps its files.
          if (!catchlogDownloaded) {
            val catchlogDirs =
              state.file.listFiles(CatchlogFileFilter())
            for (dir in catchlogDirs) {
              ProjectFiles.deleteRecursively(dir)
            }
          }
          if (!pcDownloaded) {
            val pcDirs =
              state.file.listFiles(PointCloudFileFilter())
            for (dir in pcDirs) {
              ProjectFiles.deleteRecursively(dir)
            }
          }
          if (!NetworkUtils.isOnline(state.context)) {
            continuation.resume(
              BrasaRoViewModel.ViewState.DEMO_NO_INTERNET
            )
          } else {
            continuation.resume(BrasaRoViewModel.ViewState.DEMO_DOWNLOAD)
          }
        }
      }
    }


    // The state is published before the fetch starts, so DEMO_DOWNLOAD is showing while the share
    // token is requested.
    viewModel.uiState.value = output
    if (output === BrasaRoViewModel.ViewState.DEMO_DOWNLOAD) {
      val state = viewModel.cloudModel
      val callbackListener
        = ProgressCallbackAdapter(viewModel)
      val viewHolder
        = LoadDemoStateHandler(viewModel)

      val photoDownloader: PhotoDownloader? = state.photoDownloader
      photoDownloader?.fetchShareToken(
        UploadCallback(
          photoDownloader,
          state.context,
          state.file,
          DemoDownloadListener(
            viewHolder,
            callbackListener,
            state
          )
        )
      )
    }

  }
}
