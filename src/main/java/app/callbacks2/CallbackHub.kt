package app.callbacks2

import android.util.Log

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.perf.config.RemoteConfigManager
import com.gardelio.R
import com.gardelio.activities.brasaRoActivity.BrasaRoActivity
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel
import com.gardelio.views.buttons.AccountButton

import app.auth.AuthManager.LoginCallback
import app.cloud.projects.ProjectsApi.BooleanCallback
import app.gcp.ui.AbortCaptureDialog.AbortCaptureHost
import app.brasaro.coroutines.UiContext
import app.brasaro.coroutines.PointMath
import app.logging.Logger2

import j8.j0

import kotlinx.coroutines.launch

/**
 * Each override casts target to the type that callback expects, so a hub must only be handed to
 * the callback whose target type it was built with.
 */
class CallbackHub(
    val target: Any,
    val kind: Int
) :
    o4.b_2.a_2,
    q9.a_2.a_3,
    Continuation<Any?, Any?>,
    dh.d_2,
    OnSuccessListener<Any?>,
    AbortCaptureHost,
    LoginCallback,
    BooleanCallback {

    override fun c_5(): Any? {
        val self = target as m4.t_2

        for (image in self.b.S()) {
            self.c.b(image, 1)
        }

        return null
    }

    override fun b(result: q9.b_2?) {
        val holder = target as g8.c_2

        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null)
        }

        // A null result throws here; the holder is set only after the optional debug log line.
        holder.b.set(result!!.get() as g8.a_2?)
    }

    override fun apply(arg: Any?): Any? {
        return target as ya.c_2
    }

    override fun onSuccess(arg: Any?) {
        RemoteConfigManager.a(target as RemoteConfigManager, arg as Boolean?)
    }

    /**
     * kind 6 means target is the BrasaRoActivity; any other kind means it is the
     * BrasaRoViewModel. A false result in the activity case does nothing.
     */
    override fun onComplete3(arg: Boolean) {
        if (kind != 6) {
            val managerProjects = target as BrasaRoViewModel
            if (arg) {
                Logger2.log("Projects MetaData Processing States updated from DetailedProjectsActivity")

                PointMath.scopeOf(managerProjects).launch(ri.m0_2.b) {
                    UiContext(managerProjects)
                }

            } else {
                Logger2.log("Projects MetaData Processing States not updated from DetailedProjectsActivity")
            }
        } else {
            val brasaRoActivity = target as BrasaRoActivity
            if (arg) {
                (brasaRoActivity.getSupportFragmentManager()
                    .findFragmentById(R.id.accountbutton_detailed_project) as AccountButton).showAccountDialog()
            }
        }
    }

    /**
     * The task's outcome is copied into the completion source. trySet calls leave an
     * already-completed source unchanged instead of throwing, and a cancelled task, which has no
     * exception, completes nothing.
     */
    override fun then(arg: Task<Any?>?): Any? {
        val completion = target as TaskCompletionSource<Any?>
        val executor = j0.a
        val task = arg!!
        if (task.isSuccessful) {
            completion.trySetResult(task.result)
        } else {
            task.exception?.let {
                completion.trySetException(it)
            }
        }
        return null
    }
}
