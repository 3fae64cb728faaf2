/*
 * A Runnable that carries out one of several UI actions, picked by an integer mode, and casts its
 * two untyped arguments to the types that mode expects. Mode 1 passes scan points to a minimap.
 * Mode 2 fills the coordinate system search list. Mode 3 opens a rename dialog before a report is
 * saved. Mode 4 flags that saving has started and posts another runnable. Any other value opens
 * the output dialog for an upload.
 */
package app.actions

import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import app.pointcloud.ActionRunnable as PointCloudActionRunnable
import app.site.PositionStats
import app.dialogs.CrsSearchDialog
import app.dialogs.OutputDialog
import app.gcp3.CoordinateSystemListAdapter
import app.gcp3.JalneRaAdapter
import app.gcp.ui.RenameProjectDialog
import app.ui.actions.UploadDialog
import app.ui.dispatch.ReportDialog
import app.ui.dispatch.ReportViewModel
import app.core.MultiCallback
import com.gardelio.R
import com.gardelio.opengl.minimap.MiniMap
import app.bindings.ViewBindings
import callbacks.SiteAddCallback
import report.ReportAccuracyData
import report.ReportData
import java.util.Date

/**
 * first and second must match the types the chosen mode casts them to, or run() throws
 * ClassCastException; any mode other than 1 to 4 takes the upload branch.
 */
class ActionRunnable(val first: Any?, val second: Any?, val mode: Int) : Runnable {
    override fun run() {
        when(mode) {
            1 -> {
                val minimap = first as MiniMap
                val scan = second as List<*>
                // The scan list is copied into a new ArrayList, and the unchecked cast means wrong
                // element types are not caught here.
                minimap.addScanPoints(ArrayList(scan as List<ReportAccuracyData>))
            }
            2 -> {
                (first as CrsSearchDialog).apply {
                    searchInput.isEnabled = true
                    // Each run builds a new adapter that replaces any earlier one, wired to the
                    // dialog's search listener and with no crs listener.
                    listAdapter = CoordinateSystemListAdapter(activity, this).apply {
                        names = second as ArrayList<String>
                        typeListener = searchListener
                        crsListener = null
                    }
                    recyclerView.layoutManager = LinearLayoutManager(activity)
                    recyclerView.adapter = listAdapter
                }
            }
            3 -> {
                (first as ReportDialog).apply {
                    val data = second as ReportData
                    val projectName = data.savingParameters.projectName
                    val renameDialog = RenameProjectDialog(
                        activity, layoutInflater, projectName, RenameProjectDialog.RenameSource.FROM_MAIN_ACTIVITY_ON_SAVE
                    )
                    renameDialog.show()
                    // The listener is a MultiCallback in mode 5 that wraps this report dialog, and
                    // it is attached after the dialog is shown.
                    renameDialog.listener = MultiCallback(this, 5)
                }
            }
            4 -> {
                (first as ReportViewModel).apply {
                    savingStartedEvent.setValue(true)
                    // Handler() binds to the calling thread's looper, so the point cloud runnable
                    // in mode 2 runs on that thread 150 ms after savingStartedEvent is set.
                    Handler().postDelayed(
                        PointCloudActionRunnable(this, second as ReportData, 2),
                        150L
                    )
                }
            }
            else -> {
                with(first as UploadDialog) {
                    // The cast is to a non-null PositionStats, so a null second throws here, even
                    // before initialized is checked.
                    val positionStats = second as PositionStats
                    // If the upload dialog is not initialized, nothing is shown.
                    if (initialized) {
                        val oDialog = OutputDialog(activity, true, true)
                        outputDialog = oDialog
                        // window!! throws if the dialog has no window.
                        oDialog.window!!.setBackgroundDrawable(
                            ColorDrawable(
                                activity.getColor((R.color.transparent))
                            )
                        )
                        oDialog.setCancelable(false)
                        oDialog.setCanceledOnTouchOutside(false)
                        oDialog.show()
                        oDialog.positionStats = positionStats
                        oDialog.initViews()
                        (oDialog.binding.recyclerView.adapter as JalneRaAdapter).selectedIndex =
                            oDialog.selectedIndex
                        if (oDialog.positionStats != null) {
                            oDialog.updatePositionStats()
                        }
                        oDialog.applyOrientation(activity.resources.configuration.orientation)
                        oDialog.setSiteAddCallback(SiteAddCallback(this))
                    }
                }
            }
        }
    }
}
