/*
 * ProjectDetailFragment shows a project's summary from the view model it shares with its host
 * activity. It observes three LiveData streams tied to the view's lifecycle. A new file list
 * updates the image count and starts background loading of project info. Captured content yields
 * the share of optimal accuracy entries. Project details fill in date, coordinate system,
 * accuracies and a size bar, recenter the map and start an altitude lookup. The binding and map
 * are set up in onCreateView and onViewCreated before any observer can run.
 */
package app.project3d

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import app.binding.BrasaRoDetailBinding
import app.capture.Captured3DData
import app.capture.ProjectInfo
import app.brasaro.coroutines.LoadInfoCoroutine
import app.format.Formats
import app.format.UnitConverter
import report.ReportAccuracyData
import app.viewport.CatchListBuilder

import com.gardelio.R
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel
import com.gardelio.views.globalMaps.GlobalMap

import java.text.DecimalFormat

import kotlin.math.min

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ProjectDetailFragment : Fragment() {

    /**
     * Assigned in onCreateView, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: BrasaRoDetailBinding

    /**
     * Scoped to the activity, so this instance is shared with the activity and its other
     * fragments.
     */
    val viewModel: BrasaRoViewModel by activityViewModels()

    var map: GlobalMap? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        binding = BrasaRoDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the child fragment with this id is missing or is not a GlobalMap.
        map = childFragmentManager.findFragmentById(R.id.map_detailed_project) as GlobalMap
        map!!.setFollowLocation(false)

        // Every emission of the file list starts another load. Observing with viewLifecycleOwner
        // stops updates once the view is destroyed.
        viewModel.files.observe(viewLifecycleOwner) { files ->
            binding.nbImages.text = files!!.size.toString()
            // LoadInfoCoroutine is the compiled body of the launched block.
            @Suppress("UNCHECKED_CAST")
            viewModel.viewModelScope.launch(Dispatchers.IO, block = LoadInfoCoroutine(
                    viewModel, null
                ) as suspend CoroutineScope.() -> Unit)
        }

        viewModel.loadedContent.observe(viewLifecycleOwner) { captured: Captured3DData? ->
            val accuracyDataList: List<ReportAccuracyData?>? = captured!!.accuracyData
            // percentage of optimal accuracy computation
            if (accuracyDataList != null && accuracyDataList.isNotEmpty()) {
                // When the list is null or empty, these views keep whatever visibility the layout
                // gives them.
                binding.optimalAccuracyTitle.visibility = View.VISIBLE
                binding.optimalAccuracy.visibility = View.VISIBLE

                var optimalAccuracyNb = 0
                for (accuracyData in accuracyDataList) {
                    if (accuracyData!!.accuracyType === CatchListBuilder.AccuracyLevel.OPTIMAL) {
                        optimalAccuracyNb++
                    }
                }

                // Integer division truncates, so 2 optimal entries out of 3 show "66%". An empty
                // list does not reach this line.
                val optimalPercentage = optimalAccuracyNb * 100 / accuracyDataList.size
                binding.optimalAccuracy.text = "$optimalPercentage%"
            }
        }

        viewModel.projectDetails.observe(viewLifecycleOwner) { info: ProjectInfo? ->

            val projectInfo = info
            binding.date.text = projectInfo!!.date
            binding.coordinates.text = projectInfo.crs
            val unitConverter = UnitConverter()
            val altitudeUnitSymbol = unitConverter.getAltitudeUnitSymbol()
            val df = DecimalFormat("#.###")
            val horizontalAccuracy = projectInfo.horizontalAccuracy
            // Null or non-positive values show the N/A string. The "#.###" pattern keeps at most
            // three decimals, so 0.12345 shows as "0.123" and 2.0 shows as "2".
            binding.horizontal.text =
                if (horizontalAccuracy.value != null && horizontalAccuracy.value!! > 0) (df.format(
                    unitConverter.toDisplayAltitude(horizontalAccuracy.value!!).toDouble()
                ) + " " + altitudeUnitSymbol) else getString(R.string.general_na)

            val verticalAccuracy = projectInfo.verticalAccuracy
            binding.vertical.text =
                if (verticalAccuracy.value != null && verticalAccuracy.value!! > 0) (df.format(
                    unitConverter.toDisplayAltitude(verticalAccuracy.value!!).toDouble()
                ) + " " + altitudeUnitSymbol) else getString(R.string.general_na)

            // The title changes only when isRtk is exactly true. Null or false keeps the current
            // text, including an RTK title set by an earlier emission.
            if (horizontalAccuracy.isRtk == true) {
                binding.horizontalTitle.text =
                    getString(R.string.location_average_horizontal_accuracy)
            }
            if (verticalAccuracy.isRtk == true) {
                binding.verticalTitle.text = getString(R.string.location_average_vertical_accuracy)
            }

            binding.size.text = Formats.formatFileSize(
                context, projectInfo.totalSizeInByte
            )
            val imagesFileSize = projectInfo.imageSizeInByte
            val datFileSize = projectInfo.totalSizeInByte
            // Calculate the size ratio between images and the project in order to fill the
            // stackedBar properly
            val barWidth = binding.stackedBar.width.toFloat()
            // For example, 300 of 400 bytes in images on a 200 px bar gives 150. The image
            // segment's weight is then 150, and the other segment's weight is 50.
            // Before layout the width is 0, so both weights are 0.
            val imageWidth = imagesFileSize.toFloat() / datFileSize * barWidth
            val paramImages = binding.stackedImage.layoutParams as LinearLayout.LayoutParams
            // Linear layout weights are relative, so each segment's share of the bar equals its
            // byte ratio whatever the absolute values.
            paramImages.weight = imageWidth
            // The layout params are assigned back so that the view requests a new layout with the
            // changed weight.
            binding.stackedImage.layoutParams = paramImages

            val paramOther = binding.stackedOther.layoutParams as LinearLayout.LayoutParams
            paramOther.weight = barWidth - imageWidth
            binding.stackedOther.layoutParams = paramOther

            map?.recenterMap()
            // The lookup runs on a plain thread that is not tied to the fragment lifecycle, so it
            // can keep running after the view is gone.
            Thread {
                viewModel.getAndSetAbsoluteAltitudesOrDisableAltitudeMode(
                    true, true
                )
            }.start()
        }
    }

    companion object {
        /**
         * A zero value with no bits set.
         */
        const val FLAG_NONE: Int = 0x0
    }
}
