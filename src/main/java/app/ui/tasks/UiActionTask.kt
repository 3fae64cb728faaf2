/*
 * Runs one of several UI steps chosen by an integer code, casting target and argument to the types
 * that step needs. Codes 0 to 3 finish account deletion, forward a report upload action, queue
 * scan entries for the minimap's render thread, and install the license list. Any other code fills
 * an account button from user data. Pairing a code with the wrong target or argument types fails
 * with a ClassCastException at the cast.
 */
package app.ui.tasks

import android.app.Activity
import android.content.Intent
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.auth.AccountState
import app.auth.AuthManager
import app.gcp3.LicenseAdapter
import app.prefs.AppPreferences
import app.actions.ActionRunnable
import app.ui.actions.UploadDialog
import app.ui.dispatch.ReportDialog
import app.ui.dispatch.ReportViewModel
import com.gardelio.R
import com.gardelio.activities.deleteAccountActivity.DeleteAccountActivity
import com.gardelio.views.buttons.AccountButton
import java.util.Locale
import kotlin.math.roundToInt

class UiActionTask(val target: Any, val argument: Any, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                /* DeleteAccountActivity */
                val activity = target as DeleteAccountActivity
                val intent = argument as Intent
                // The intent is started before finish() while the activity is still alive to
                // launch it. Logout and legal-file removal use the application context.
                activity.startActivity(intent)
                val context = activity.viewModel.context.applicationContext
                AuthManager.instance.logOut(context)
                AuthManager.instance.deleteLegalFiles(context)
                // Reports RESULT_OK to whichever activity started this one for a result.
                activity.setResult(Activity.RESULT_OK)
                activity.finish()
            }
            1 -> {
                /* ReportDialog - action */
                val dialog = target as ReportDialog
                val update = argument as ReportViewModel.UploadAction
                dialog.viewModel.handleAction(update)
            }
            2 -> {
                /* ReportDialog - entries, handed to the GL thread */
                val dialog = target as ReportDialog
                val entries = argument as ArrayList<*>
                // queueEvent runs the task on the surface's render thread, not the UI thread.
                // The minimap adds the entries as scan points (ActionRunnable mode 1, as GcpPointObserver does).
                dialog.miniMap.queueEvent(ActionRunnable(dialog.miniMap, entries, 1))
            }
            3 -> {
                /* LicenseAdapter */
                val dialog = target as UploadDialog
                val adapter = argument as LicenseAdapter
                // LinearLayoutManager is vertical by default and is set before the adapter. The
                // loading text and spinner are then made INVISIBLE, so they are hidden but still
                // take up their space.
                dialog.licensesList.layoutManager = LinearLayoutManager(dialog.activity)
                dialog.licensesList.adapter = adapter
                dialog.loadingLicensesText.visibility = View.INVISIBLE
                dialog.licensesProgressBar.visibility = View.INVISIBLE
            }
            else -> {
                /* AccountButton - shows the logged-in user's initials */
                val userData = target as AccountState.UserData
                val button = argument as AccountButton
                val initials: String
                // Both branches set the visibility of the user background, the EUM background and
                // the logo text. A button drawn again after the account type changes therefore
                // keeps nothing from the other branch.
                if (userData.eum) {
                    button.backgroundUser.visibility = View.GONE
                    button.backgroundLayout.setBackgroundResource(R.drawable.round_corner_eum_account)
                    button.backgroundEum.visibility = View.VISIBLE
                    val organization = AppPreferences.instance.getOrganization(button.context)
                    button.logoText.visibility = View.VISIBLE
                    // The first two characters of the organization name; a shorter name is shown
                    // whole. A null organization or name leaves the text null.
                    button.logoText.text = organization?.companyName?.take(2)
                    val params = button.buttonText.layoutParams as ConstraintLayout.LayoutParams
                    // The 12 dp margin is converted to pixels for the current screen density and
                    // rounded, for example 24 px at a density of 2.0.
                    params.marginStart = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 12.0f, button.resources.displayMetrics
                    ).roundToInt()
                    button.buttonText.layoutParams = params
                    button.buttonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f)
                    // This needs a name of at least two characters; "ann" shows as "AN" in the
                    // default locale.
                    initials = userData.name.substring(0, 2).uppercase(Locale.getDefault())
                } else {
                    button.backgroundUser.visibility = View.VISIBLE
                    button.logoText.visibility = View.GONE
                    button.backgroundEum.visibility = View.GONE
                    // Resource id 0 removes the rounded background that the EUM branch sets.
                    button.backgroundLayout.setBackgroundResource(0)
                    val params = button.buttonText.layoutParams as ConstraintLayout.LayoutParams
                    params.marginStart = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 0.0f, button.resources.displayMetrics
                    ).roundToInt()
                    button.buttonText.layoutParams = params
                    button.buttonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f)
                    // Shows one uppercase letter at 18 sp, for example "A" for "ann"; an empty
                    // name makes substring throw.
                    initials = userData.name.substring(0, 1).uppercase(Locale.getDefault())
                }
                button.buttonText.text = initials
                button.buttonText.visibility = View.VISIBLE
                // Both branches hide the logged-out background and icon, because this branch
                // always has user data.
                button.backgroundNotLoggedIn.visibility = View.GONE
                button.iconNotLoggedIn.visibility = View.GONE
            }
        }
    }
}
