/*
 * Shows the selected GCP record's remarks and its stored reference images in a bottom sheet that
 * opens fully expanded. onCreateView builds the image folder as Images/<record name>/ under the
 * project's point collection directory, creating missing folders, and collects its files into
 * selectedFiles. onViewCreated then uses that list and the remarks to choose which sections to
 * show. The project directory and the record both come from the activity-scoped
 * CalibrationViewModel, so the sheet reflects whatever the activity has selected.
 */
package app.gcp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.MarkingGcpDetailsBinding
import app.gcp3.GcpImagesAdapter
import app.gcp4.GcpFiles
import gcp.GcpPoint
import app.storage2.ProjectFiles
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.gardelio.R
import java.io.File

class GcpDetailsBottomSheet : BottomSheetDialogFragment() {

    /**
     * Scoped to the activity, so this is the same instance the host activity holds. It is lazy, so
     * it is first built in onCreateView, once the fragment is attached.
     */
    private val viewModel: CalibrationViewModel by lazy { ViewModelProvider(requireActivity())[CalibrationViewModel::class.java] }
    private lateinit var binding: MarkingGcpDetailsBinding
    /**
     * Filled in onCreateView and read in onViewCreated, so it must be populated before the view is
     * set up.
     */
    private val selectedFiles = mutableListOf<File>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding =
            MarkingGcpDetailsBinding.inflate(inflater,container,false)
        val projectDirectory =  viewModel.projectDirectory
        val fileGcpPoints: String? = viewModel.gcpRecord.value?.name
        val gcpCollectionDir = ProjectFiles.resolvePointCollectionDir(projectDirectory)
        val imagesDirectory = File(
            gcpCollectionDir,
             "Images${File.separator}"
        ).apply {
            if (!exists()) {
                mkdirs()
            }
        }
        // Per-record folder, created when missing so that the listing below runs on an existing
        // directory.
        val gcpImages = File(imagesDirectory, "$fileGcpPoints${File.separator}").apply {
            if (!exists()) {
                mkdirs()
            }
        }
        val images = gcpImages.listFiles()
        GcpFiles.sortByModified(images)
        selectedFiles.addAll(images)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        val parentView: View =
            requireView().parent as View
        // The behavior belongs to the sheet's container, which is the parent of this fragment's
        // view. Setting STATE_EXPANDED here opens the sheet at full height instead of its peek
        // height.
        val bottomSheetBehavior = BottomSheetBehavior.from(parentView)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val currentGcp: GcpPoint? = viewModel.gcpRecord.value

        val imageFileNames = selectedFiles

        val gcpDeskel: CharSequence? = currentGcp?.remarks
        // With no remarks and no images, only the no-details panel stays visible. innerContainer
        // and portraitDivider use ?. because they are absent from some layout variants.
        if (gcpDeskel.isNullOrEmpty() && imageFileNames.isEmpty()) {
            binding.description.root.visibility = View.GONE
            binding.images.root.visibility = View.GONE
            binding.innerContainer?.visibility = View.GONE
            binding.portraitDivider?.visibility = View.GONE
        } else {
            binding.noDetails.root.visibility = View.GONE

            // The size both picks the plural form and fills the placeholder; for example, 1 image
            // selects the singular form and shows 1.
            binding.images.count.text = resources.getQuantityString(
                R.plurals.gcp_marking_reference_images_count,
                imageFileNames.size ,
                imageFileNames.size
            )

            val description = viewModel.gcpRecord.value?.remarks
            // Reached when images exist but the remarks are empty: a placeholder message in
            // DisabledText style stands in for them.
            if (description.isNullOrEmpty()) {
                binding.description.remarks.text = getString(R.string.gcp_marking_no_gcp_description_message)
                binding.description.remarks.setTextAppearance(R.style.DisabledText)
            } else {
                binding.description.remarks.text = viewModel.gcpRecord.value?.remarks
            }

            if (imageFileNames.isEmpty()) {
                binding.images.noImages.visibility = View.VISIBLE
            } else {
                binding.images.noImages.visibility = View.GONE

                binding.images.recycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                val adapter = GcpImagesAdapter(imageFileNames, requireContext(), null)
                binding.images.recycler.adapter = adapter
            }
        }

    }
}
