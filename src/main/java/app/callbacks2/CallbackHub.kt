/*
 * CallbackHub is one adapter object that works as a task continuation or as a boolean callback,
 * depending on what it wraps. As a continuation it copies a task's outcome into the
 * TaskCompletionSource held in target. As a BooleanCallback it reads kind to decide whether target
 * is the screen's view model or its activity. It then reloads project details or opens the account
 * dialog. The caller must pair target's real type with the interface it invokes, because every
 * path casts target without checking.
 */
package app.callbacks2

import android.util.Log

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.gardelio.R
import com.gardelio.activities.brasaRoActivity.BrasaRoActivity
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel
import com.gardelio.views.buttons.AccountButton

import app.auth.AuthManager.LoginCallback
import app.cloud.projects.ProjectsApi.BooleanCallback
import app.gcp.ui.AbortCaptureDialog.AbortCaptureHost
import logging.Logger2

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * target's type is only known from how the object is called, and kind is read only by onFinished.
 */
class CallbackHub(
    val target: Any,
    val kind: Int
) :
    Continuation<Any?, Any?>,
    AbortCaptureHost,
    LoginCallback,
    BooleanCallback {

    /**
     * kind 6 means target is the BrasaRoActivity; any other kind means it is the
     * BrasaRoViewModel. A false result in the activity case does nothing.
     */
    override fun onFinished(arg: Boolean) {
        if (kind != 6) {
            val managerProjects = target as BrasaRoViewModel
            if (arg) {
                Logger2.log("Projects MetaData Processing States updated from DetailedProjectsActivity")

                // The update runs on the IO dispatcher inside viewModelScope, so it is cancelled
                // when the view model is cleared.
                managerProjects.viewModelScope.launch(Dispatchers.IO) {
                    // the details are re-read from the updated metadata, as LoadInfoCoroutine does
                    managerProjects.updateProjectDetails()
                }

            } else {
                Logger2.log("Projects MetaData Processing States not updated from DetailedProjectsActivity")
            }
        } else {
            val brasaRoActivity = target as BrasaRoActivity
            if (arg) {
                (brasaRoActivity.getSupportFragmentManager()
                    .findFragmentById(R.id.accountbutton_detailed_project) as AccountButton).openAccountDialog()
            }
        }
    }

    /**
     * The returned value becomes the result of the task produced by the chained continuation.
     */
    override fun then(arg: Task<Any?>): Any? {
        val completion = target as TaskCompletionSource<Any?>
        val task = arg
        if (task.isSuccessful) {
            // The trySet variants leave an already completed source unchanged instead of throwing.
            completion.trySetResult(task.result)
        } else {
            task.exception?.let {
                completion.trySetException(it)
            }
        }
        return null
    }
}
