/*
 * Cancels a running demo photo download and then publishes whether the demo can still be used. It
 * sets the downloader's cancelled flag, cancels by id each transfer that is neither COMPLETED nor
 * FAILED, and deletes the local file of every transfer that did not complete. The suspended block
 * resumes with NONE or DEMO_CANCELED according to demoReady, but that result is discarded.
 * Instead, run reads demoReady again and sets the state with postValue, which LiveData accepts
 * from any thread.
 */
package com.gardelio.activities.brasaRoActivity

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import app.download.PhotoDownloader
import logging.Logger2
import java.io.File
import java.util.ConcurrentModificationException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class CancelDemoDownloadCoroutine(
  private val viewModel: BrasaRoViewModel
) : suspend (CoroutineScope) -> Unit {
  /** Java code launches this as a coroutine body, built with its completion (unused). */
  constructor(viewModel: BrasaRoViewModel, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) : this(viewModel)

  override suspend fun invoke(scope: CoroutineScope) = run()

  suspend fun run() {
    val cloudModel = viewModel.cloudModel
    suspendCoroutine { continuation: Continuation<BrasaRoViewModel.ViewState> ->
      val downloader: PhotoDownloader? = cloudModel.photoDownloader
      // Without a downloader the continuation is never resumed
      if (downloader != null) {
        downloader.cancelled = true
        var dcs: PhotoDownloader.Status2 = PhotoDownloader.Status2.CANCELED
        // A finished download has no transfers left to cancel, so only demoReady picks the state.
        if (downloader.completed) {
          if (cloudModel.demoReady) {
            continuation.resume(BrasaRoViewModel.ViewState.NONE)
          } else {
            continuation.resume(BrasaRoViewModel.ViewState.DEMO_CANCELED)
          }
        } else {
          val observers = downloader.observers
          if (observers != null) {
            // The loop walks a copy of the observer list; a ConcurrentModificationException raised
            // inside it is logged and ends the cleanup early.
            val iterator = ArrayList(observers).iterator()
            while (iterator.hasNext()) {
              try {
                val observer = iterator.next()
                if (observer != null
                  && observer.state != TransferState.COMPLETED
                  && observer.state != TransferState.FAILED
                ) {
                  downloader.transferUtility.cancel(observer.id)
                }
                // Failed and cancelled transfers lose their files too, so only completed downloads
                // stay on disk.
                if (observer.state != TransferState.COMPLETED) {
                  val f = File(observer.absoluteFilePath)
                  if (f.exists()) {
                    f.delete()
                  }
                }
              } catch (e: ConcurrentModificationException) {
                Logger2.logException(e)
                break
              }
            }
          }
          if (cloudModel.demoReady) {
            continuation.resume(BrasaRoViewModel.ViewState.NONE)
          } else {
            continuation.resume(BrasaRoViewModel.ViewState.DEMO_CANCELED)
          }
        }
      }
    }
    // The resumed value is not kept; demoReady is checked again here to choose the posted state.
    val cloudModel2 = viewModel.cloudModel
    if (cloudModel2.demoReady) {
      viewModel.uiState.postValue(BrasaRoViewModel.ViewState.NONE)
    } else {
      viewModel.uiState.postValue(BrasaRoViewModel.ViewState.DEMO_CANCELED)
    }
  }
}
