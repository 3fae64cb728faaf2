package app.ui.tasks

import android.app.Activity
import android.content.Intent
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.app.auth.AccountState
import app.auth.AuthManager
import app.gcp3.LicenseAdapter
import app.prefs.AppPreferences
import app.ui.actions.UploadDialog
import app.ui.dispatch.ReportDialog
import app.ui.dispatch.ReportViewModel
import com.gardelio.R
import com.gardelio.activities.deleteAccountActivity.DeleteAccountActivity
import com.gardelio.views.buttons.AccountButton
import render.SurfaceTask
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Runs one UI step chosen by action. Target and argument are cast to the types that step expects,
 * so a mismatched pair throws ClassCastException. Any action other than 0 to 3 runs the account
 * button step.
 */
class UiActionTask(val target: Any, val argument: Any, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                /* DeleteAccountActivity */
                val activity = target as DeleteAccountActivity
                val intent = argument as Intent
                activity.startActivity(intent)
                // The application context is used because this activity finishes a few lines
                // below.
                val context = activity.viewModel.context.applicationContext
                AuthManager.instance.logOut(context)
                AuthManager.instance.deleteLegalFiles(context)
                // The result has to be set before finish for the caller to receive RESULT_OK.
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
            1 -> {
                /* ReportDialog - action */
                val dialog = target as ReportDialog
                val update = argument as ReportViewModel.Action
                dialog.viewModel.handleAction(update)
            }
            2 -> {
                /* ReportDialog - entries, handed to the GL thread */
                val dialog = target as ReportDialog
                val entries = argument as ArrayList<*>
                // queueEvent runs the task on the surface's render thread, not the UI thread.
                dialog.surfaceView.queueEvent(SurfaceTask(dialog, entries, 5))
            }
            3 -> {
                /* LicenseAdapter */
                val dialog = target as UploadDialog
                val adapter = argument as LicenseAdapter
                dialog.licensesList.layoutManager = LinearLayoutManager(dialog.hostActivity)
                dialog.licensesList.adapter = adapter
                // INVISIBLE keeps the space of the loading text and progress bar in the layout.
                dialog.loadingLicensesText.visibility = View.INVISIBLE
                dialog.licensesProgressBar.visibility = View.INVISIBLE
            }
            else -> {
                /* AccountButton - shows the logged-in user's initials */
                val userData = target as AccountState.UserData
                val button = argument as AccountButton
                val initials: String
                if (userData.eum) {
                    button.userCircularBackground.visibility = View.GONE
                    button.backgroundLayout.setBackgroundResource(R.drawable.round_corner_eum_account)
                    button.eumCircularBackground.visibility = View.VISIBLE
                    val organization = AppPreferences.instance.getOrganization(button.context)
                    button.organizationLogoTextView.visibility = View.VISIBLE
                    // The organization name needs at least two characters. A null organization or
                    // name leaves the text null.
                    button.organizationLogoTextView.text = organization?.name?.substring(0, 2)
                    val params = button.nameTextView.layoutParams as ConstraintLayout.LayoutParams
                    // Converts 12dp to pixels, e.g. 24 px at density 2.0.
                    params.marginStart = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 12.0f, button.resources.displayMetrics
                    ).roundToInt()
                    // Assigning the params again makes the view apply the new margin.
                    button.nameTextView.layoutParams = params
                    button.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
                    // The name needs at least two characters here and one in the other branch, or
                    // substring throws.
                    initials = userData.name.substring(0, 2).uppercase(Locale.getDefault())
                } else {
                    button.userCircularBackground.visibility = View.VISIBLE
                    button.organizationLogoTextView.visibility = View.GONE
                    button.eumCircularBackground.visibility = View.GONE
                    // 0 removes the rounded background set in the other branch.
                    button.backgroundLayout.setBackgroundResource(0)
                    val params = button.nameTextView.layoutParams as ConstraintLayout.LayoutParams
                    params.marginStart = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 0.0f, button.resources.displayMetrics
                    ).roundToInt()
                    button.nameTextView.layoutParams = params
                    button.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f)
                    initials = userData.name.substring(0, 1).uppercase(Locale.getDefault())
                }
                button.nameTextView.text = initials
                button.nameTextView.visibility = View.VISIBLE
                button.notLoggedInCircularBackground.visibility = View.GONE
                button.notLoggedInImageView.visibility = View.GONE
            }
        }
    }
}
