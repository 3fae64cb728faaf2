/*
 * Shows a 3D minimap surface with toggle buttons, a marks info panel and upload and capture
 * controls, all driven by a BrasaRoViewModel shared with the host activity. onCreateView inflates
 * the bindings, onViewCreated wires the touch listeners and LiveData observers, and onResume and
 * onPause pass the lifecycle on to the minimap surface and set it up again. Each button press
 * calls into the view model and repaints its own circle background. The view model's LiveData
 * streams drive the progress bar, the minimap content and the panel. The marks observer ends by
 * calling applyPortraitConstraints, which re-anchors the panel and the button row in portrait.
 */
package app.project3d

import android.app.Application
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.binding.FragmentBrasaRo3dBinding
import app.binding.InfoPanelBinding
import app.callbacks.ActionRunner
import app.prefs.AppPreferences
import com.gardelio.R
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel
import com.gardelio.opengl.minimap.MiniMap
import com.gardelio.opengl.minimap.MiniMapRenderer
import ui.PressFadeListener

class BrasaRo3dFragment : Fragment() {

    /**
     * activityViewModels scopes this to the activity, so the instance is shared with the activity
     * and outlives this fragment's view.
     */
    val viewModel: BrasaRoViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // binding and renteLixBinding are lateinit, so every other method here needs onCreateView
        // to have run first; renteLixBinding is the same object that applyPortraitConstraints
        // reaches through binding.includedlayoutBrasaRo3dRenteLix.
        binding = FragmentBrasaRo3dBinding.inflate(inflater, container, false)
        renteLixBinding = binding.includedlayoutBrasaRo3dRenteLix
        return binding.root
    }

    override fun onDestroyView() {
        // The renderer is released and the context cleared before super; resetting isViewAttached
        // means it reads true only between a finished content load and the next view teardown.
        binding.surfaceviewBrasaRo3dMinimap.releaseRenderer()
        binding.surfaceviewBrasaRo3dMinimap.reloadContext(null)
        isViewAttached = false
        super.onDestroyView()
    }

    override fun onPause() {
        // The surface is paused before super here, while onResume resumes it after super.
        binding.surfaceviewBrasaRo3dMinimap.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // onResume also follows onViewCreated, so the surface is resumed and set up again each
        // time the fragment comes back to the foreground, not only on first display.
        binding.surfaceviewBrasaRo3dMinimap.onResume()
        binding.surfaceviewBrasaRo3dMinimap.apply {
            setContext(this@BrasaRo3dFragment.context)
            setMode(
                MiniMapRenderer.RendererMode.MANIPULATION_MODE,
                MiniMap.DisplayMode.DETAILED_VIEW
            )
            setMinimapManipulationView(MiniMap.DisplayMode.DETAILED_VIEW)
            // toggleSetting(true) is already called in onViewCreated; this call is queued with
            // post, so it runs later on the UI thread, once per resume.
            post {
                viewModel.toggleSetting(true)
            }
            setCameraModeListener {  }
        }
        // A new touch handler is installed on every resume, replacing the previous one.
        // A touch on the minimap shows the reset button (as the report dialog's minimap does).
        binding.surfaceviewBrasaRo3dMinimap.pendingAction = MiniMap.PendingAction { binding.resetMinimapLayout.visibility = View.VISIBLE }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Preferences are read with the application context taken from the view model, not the
        // fragment's own context.
        val appContext = viewModel.getApplication<Application>().getApplicationContext()

        // Both flags are local vars captured by the touch lambdas below. They start from the
        // stored preferences and then take whatever showCameras or showDepthPoints returns, so the
        // view model's answer, not the requested value, decides the icon.
        var camerasInMinimapEnabled =
            AppPreferences.INSTANCE.getBooleanPref(AppPreferences.showCamerasInMinimapState, appContext)
        var depthPointsInMinimapEnabled =
            AppPreferences.INSTANCE.getBooleanPref(AppPreferences.showDepthPointsInMinimapState, appContext)

        viewModel.toggleSetting(true)

        binding.showCamerasLayout.setBackgroundResource(if (camerasInMinimapEnabled) R.drawable.dark_blue_circle else R.drawable.circle_background)

        binding.showDepthPointsLayout.setBackgroundResource(if (depthPointsInMinimapEnabled) R.drawable.dark_blue_circle else R.drawable.circle_background)

        // isAccuracyPanelShown is a field starting at false, so unlike the two locals above it
        // keeps its value across view recreation while this fragment instance lives.
        binding.showAccuraciesLayout.setBackgroundResource(if (isAccuracyPanelShown) R.drawable.dark_blue_circle else R.drawable.circle_background)

        binding.resetMinimapLayout.setOnTouchListener(PressFadeListener(ActionRunner(this, 3)))

        binding.showCamerasLayout.setOnTouchListener(PressFadeListener {
            // Example: the pref is true, so a tap requests false; if showCameras returns false the
            // circle becomes circle_background, and the next tap requests true.
            camerasInMinimapEnabled = viewModel.showCameras(!camerasInMinimapEnabled)
            binding.showCamerasLayout.setBackgroundResource(
                if (camerasInMinimapEnabled) R.drawable.dark_blue_circle else R.drawable.circle_background
            )
        })

        binding.showDepthPointsLayout.setOnTouchListener(PressFadeListener {
            depthPointsInMinimapEnabled =
                viewModel.showDepthPoints(!depthPointsInMinimapEnabled)
            binding.showDepthPointsLayout.setBackgroundResource(
                if (depthPointsInMinimapEnabled) R.drawable.dark_blue_circle else R.drawable.circle_background
            )
        })

        binding.showAccuraciesLayout.setOnTouchListener(PressFadeListener {
            isAccuracyPanelShown = !isAccuracyPanelShown
            binding.showAccuraciesLayout.setBackgroundResource(
                if (isAccuracyPanelShown) R.drawable.dark_blue_circle else R.drawable.circle_background
            )
        })

        binding.optionsButtonLayout.setOnTouchListener(PressFadeListener {
            Toast.makeText(requireContext(), "Options", Toast.LENGTH_SHORT).show()
        })

        binding.capturedButton.setOnTouchListener(PressFadeListener({
            viewModel.setCapturedSelected()
        }))

        binding.processedButton.setOnTouchListener(PressFadeListener({
            viewModel.setProcessedSelected()
        }))

        binding.uploadButton.setOnTouchListener(PressFadeListener({
            // isRemoteSupported is checked on each tap; when it is false, only a short toast is
            // shown and uploadToCloud is not called.
            val isUploadSupported = viewModel.isRemoteSupported()
            if (isUploadSupported) viewModel.uploadToCloud()
            else Toast.makeText(
                requireContext(),
                "Upload to the cloud is not supported at this moment.",
                Toast.LENGTH_SHORT
            ).show()
        }))

        renteLixBinding.selectPointCollectionContainerLayout.setOnTouchListener(PressFadeListener({
            // The != true test also restyles when marksInfo has no value or currentMarks returns
            // null, because the whole expression is then null; it skips only when the marks list
            // is known to be empty.
            if (viewModel.marksInfo.value?.currentMarks()?.isEmpty() != true) {
                renteLixBinding.topLayout.setBackgroundResource(R.drawable.button_background_selector)
                renteLixBinding.markedPointsCount.setBackgroundResource(R.drawable.marked_points_outer_circle)
            }
            // The panel's collection area opens the collection choice, with or without a chosen
            // collection; its marks icon starts marking.
            app.callbacks.ActionDispatcher3(this, 1).onPress()
        }))

        renteLixBinding.optionsArrow.setOnTouchListener(PressFadeListener({
            // Pressing the arrow only changes backgrounds; which arrow icon shows comes from
            // info.isExpandedLayout in the marks observer.
            renteLixBinding.optionsContainer.setBackgroundResource(
                R.drawable.button_background_selector
            )
            renteLixBinding.markedPointsCount
                .setBackgroundResource(R.drawable.marked_points_outer_circle)
        }))

        renteLixBinding.markedPointsIcon.setOnTouchListener(PressFadeListener(app.callbacks.PopupActionTask(this, 2)))

        binding.rtkTagImageView.setOnTouchListener(PressFadeListener({
            viewModel.showRtkStatusAsPopupDialog()
        }))

        viewModel.loadProgress.observe(viewLifecycleOwner) { percent ->
            if (percent >= 1f) {
                // finished → hide progress bar
                binding.loadingProgressbar.visibility = View.GONE
            } else {
                // still downloading → show progress bar
                binding.loadingProgressbar.visibility = View.VISIBLE
            }
        }

        viewModel.loadedContent.observe(viewLifecycleOwner) { content ->
            binding.surfaceviewBrasaRo3dMinimap.setContentInfo(content) {
                viewModel.show3D.onNext(true)
                isViewAttached = true
            }
        }

        viewModel.remoteState.observe(viewLifecycleOwner) { }

        viewModel.isSelected.observe(viewLifecycleOwner) { }

        // saveEvent and loadProgress both drive loadingProgressbar, so whichever observer fires
        // last decides whether it is visible.
        viewModel.saveEvent.observe(viewLifecycleOwner) { ready ->
            binding.loadingProgressbar.visibility = if (ready) View.VISIBLE else View.GONE
        }

        viewModel.marksInfo.observe(viewLifecycleOwner) { info ->
            // The card shows the chosen collection's name and marked count, or greys out without one.
            RenteLixUpdater(this).invoke(info)
            // Without a chosen collection the icons keep their state; the card is greyed above.
            if (info == null) return@observe
            renteLixBinding.apply {
                // The icon, count, bottomLayout and optionsContainer all follow one test: any
                // current mark makes them filled or visible.
                markedPointsIcon.setImageResource(
                    if (info.currentMarks()
                            .isEmpty()
                    ) R.drawable.gcp_marking_mark_points_icon else R.drawable.gcp_marking_mark_points_icon_filled
                )
                markedPointsCount.text =
                    if (info.currentMarks().isEmpty()) "" else info.currentMarks()
                        .size.toString()
                bottomLayout.visibility =
                    if (info.currentMarks().isNotEmpty()) View.VISIBLE else View.GONE

                optionsArrow.setImageResource(
                    when {
                        // Empty is checked first, so the isNotEmpty part of the next branch always
                        // holds when reached; expand or unexpand then depends only on
                        // isExpandedLayout.
                        info.currentMarks().isEmpty() -> R.drawable.gcp_marking_details_dropdown_unable_icon
                        info.isExpandedLayout() && info.currentMarks().isNotEmpty() -> R.drawable.gcp_marking_details_dropdown_expand_icon
                        else -> R.drawable.gcp_marking_details_dropdown_unexpand_icon
                    }
                )

                // This is the last current mark; the last edited mark is used only when
                // currentMarks is empty.
                val markId: String? =
                    info.currentMarks().lastOrNull()?.id ?: info.lastEditedMark()?.id

                if (markId?.isNotEmpty() == true) {
                    // indexOfFirst gives -1 when no mark matches, which makes index 0. Example:
                    // marks [a,b,c] give markId c and the label "3/3"; with no current marks and a
                    // last edited mark x, the label is "0/0".
                    val index = info.currentMarks()
                        .indexOfFirst { it.id == markId } + 1
                    markedPointsLabel.text =
                        "$index/${info.currentMarks().size}"
                } else {
                    // Reached when there is no mark id at all or the id is empty.
                    markedPointsLabel.text = "0"
                    currentPointLabel.text = "0"
                }

                optionsContainer.visibility =
                    if (info.currentMarks().isNotEmpty()) View.VISIBLE else View.GONE
            }
            // The panel counts as collapsed when isExpandedLayout is false, and the constraints
            // are applied again on every non-null marks update.
            applyPortraitConstraints(this, !info.isExpandedLayout())
        }
    }

    /**
     * Set true only in the setContentInfo callback and false in onDestroyView.
     */
    @JvmField var isViewAttached = false
    lateinit var binding: FragmentBrasaRo3dBinding

    lateinit var renteLixBinding: InfoPanelBinding

    @JvmField var optionsExpanded: Boolean = false
    @JvmField var isAccuracyPanelShown = false

    companion object {
        const val INITIAL_STATE = 0

        // In portrait, re-anchors the GCP marking panel and the minimap buttons to each other
        @JvmStatic
        fun applyPortraitConstraints(fragment: BrasaRo3dFragment, isMarkedCollapsed: Boolean) {
            // Only portrait is handled; in other orientations, or when the fragment has no
            // context, the comparison is false and the layout params stay as they are.
            if (fragment.context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The two branches mirror each other: every field set to a view id in one branch
                // is cleared with UNSET in the other. This keeps the panel and the button row from
                // each holding a constraint to the other at the same time.
                if (isMarkedCollapsed) {
                    (fragment.binding.includedlayoutBrasaRo3dRenteLix.topLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                        // Collapsed: the panel stretches to the parent end and the button row sits
                        // above it.
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        endToStart = ConstraintLayout.LayoutParams.UNSET
                        // The params are assigned back to the view, which makes it request a new
                        // layout; editing the object in place does not do that.
                        fragment.binding.includedlayoutBrasaRo3dRenteLix.topLayout.layoutParams = this
                    }
                    (fragment.binding.surfaceviewButtonsLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                        // The bottom of the button row is tied to the top of the panel.
                        bottomToTop = fragment.binding.includedlayoutBrasaRo3dRenteLix.topLayout.id
                        bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                        fragment.binding.surfaceviewButtonsLayout.layoutParams = this
                    }
                } else {
                    (fragment.binding.includedlayoutBrasaRo3dRenteLix.topLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                        // Expanded: the panel ends at the start of the button row, which drops to
                        // the parent bottom, so the two sit side by side.
                        endToEnd = ConstraintLayout.LayoutParams.UNSET
                        endToStart = fragment.binding.surfaceviewButtonsLayout.id
                        fragment.binding.includedlayoutBrasaRo3dRenteLix.topLayout.layoutParams = this
                    }
                    (fragment.binding.surfaceviewButtonsLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                        bottomToTop = ConstraintLayout.LayoutParams.UNSET
                        // The button row returns to the parent bottom now that the panel no longer
                        // lies below it.
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        fragment.binding.surfaceviewButtonsLayout.layoutParams = this
                    }
                }
            }
        }
    }
}
