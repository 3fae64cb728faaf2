/*
 * Runs an immersive dialog that shows one GCP's images, where the user steps between images and
 * sees or removes the mark placed on them. onCreate inflates the layout, binds its views and wires
 * touch listeners that call into CalibrationViewModel. Only after that does it subscribe six
 * observers to the view model's LiveData under the supplied lifecycleOwner. dismiss closes both
 * popups if they are open, removes those same observer instances and resets expandImageRequested.
 * updateMarking turns the current placement into a screen position from the image view's matrix,
 * so it runs both on placement changes and on every matrix change.
 */
package app.gcp

import android.content.Context
import android.content.res.Resources
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.actions.InAppMessagingHandler
import app.callbacks.DispatchRunnable
import gcp.GcpPoint
import app.rentelix.MarkingStore
import app.ixtanix.FixedSizeDialog
import app.ixtanix.GcpTouchHandler
import app.ixtanix.GenericPopout
import app.ixtanix.NoopTouchListener
import com.gardelio.R
import com.gardelio.views.TouchImageView
import util.WindowUtils
import ui.BackPressListener
import ui.PressFadeListener

/**
 * lifecycleOwner governs every LiveData observation here and is also passed to the GCP select
 * popup, so the observers live as long as it does unless dismiss removes them.
 */
class GcpExpandedImageDialog(
    context: Context,
    val lifecycleOwner: LifecycleOwner,
    val viewModel: CalibrationViewModel
) : FixedSizeDialog(context) {

    /**
     * Each observer is kept in a field so that dismiss can give removeObserver the exact instance
     * that was registered; a new lambda there would match nothing.
     */
    val pointsObserver: Observer<Any?> = ImageCountObserver(this, context)
    val imageObserver: Observer<Any?> = ValueObserver(this, 0)
    // Shows the name of the selected GCP.
    val gcpObserver: Observer<GcpPoint?> = Observer { gcp -> optionsNameText.text = gcp?.name }
    val selectionObserver: Observer<Any?> = CountTextObserver(this, context)
    val busyObserver: Observer<Any?> = CountColorObserver(this, context)
    val markObserver: Observer<MarkingStore.Mark?> = Observer { mark -> updateMarking(mark) }

    lateinit var imageView: TouchImageView
    lateinit var threeDots: ImageView
    lateinit var backButton: ImageView
    lateinit var nextImageButton: ConstraintLayout
    lateinit var previousImageButton: ConstraintLayout
    lateinit var imageNameText: TextView
    lateinit var imageCountText: TextView
    lateinit var optionsNameText: TextView
    lateinit var dropdownCounterText: TextView
    lateinit var markingContainer: ConstraintLayout
    lateinit var titleLayout: ConstraintLayout
    lateinit var selectGcpButton: ConstraintLayout
    /**
     * Created on demand by a press, then dismissed and cleared in dismiss, so no popup outlives
     * the dialog.
     */
    var markMenuPopup: GenericPopout? = null
    var gcpSelectPopup: GcpSelectPopup? = null

    /**
     * Removal is needed because the observers were registered on lifecycleOwner rather than on
     * this dialog. Without it, they would keep firing into a closed dialog and keep it referenced.
     */
    override fun dismiss() {
        super.dismiss()
        markMenuPopup?.dismiss()
        markMenuPopup = null
        gcpSelectPopup?.dismiss()
        gcpSelectPopup = null
        viewModel.imageIndex.removeObserver(this.pointsObserver)
        viewModel.currentImage.removeObserver(this.imageObserver)
        viewModel.gcpRecord.removeObserver(this.gcpObserver)
        viewModel.placementCount.removeObserver(this.selectionObserver)
        viewModel.gcpReady.removeObserver(this.busyObserver)
        viewModel.currentPlacement.removeObserver(this.markObserver)
        // Clears the expand-image request each time the dialog closes.
        viewModel.expandImageRequested.value = false
    }

    /**
     * A null mark hides both the menu and the marker. With a mark but no drawable yet, nothing
     * changes, because the position needs the drawable's size and the image matrix.
     */
    fun updateMarking(mark: MarkingStore.Mark?) {
        if (mark == null) {
            this.threeDots.visibility = View.GONE
            this.markingContainer.visibility = View.GONE
        } else if (this.imageView.drawable != null) {
            this.threeDots.visibility = View.VISIBLE
            this.markingContainer.visibility = View.VISIBLE
            val matrix: Matrix = this.imageView.getImageMatrix()
            // Assumes currentImage holds a value whenever a mark exists and an image is drawn; a
            // null value throws here.
            val orientation: Int = this.viewModel.currentImage.value!!.orientation
            val size1: Rect = this.viewModel.currentImage.value!!.rect
            val intrinsicWidth: Int = this.imageView.getDrawable().getIntrinsicWidth()
            val intrinsicHeight: Int = this.imageView.getDrawable().getIntrinsicHeight()
            val resources: Resources = context.getResources()
            // toPixelPosition receives the current matrix, the image's orientation and rect, the
            // drawable bounds and the marker size in pixels. For example, a 4000×3000 drawable
            // gives Rect(0, 0, 4000, 3000). The first two returned values become the container's
            // left and top margins.
            val intArray: IntArray = mark.toPixelPosition(
                matrix,
                orientation,
                size1,
                Rect(0, 0, intrinsicWidth, intrinsicHeight),
                resources.getDimension(R.dimen.ic_user_gcp_mark_size).toInt()
            )
            val markingContainer2: ConstraintLayout = this.markingContainer
            val layoutParams: ViewGroup.LayoutParams = markingContainer2.getLayoutParams()
            val field: ConstraintLayout.LayoutParams = layoutParams as ConstraintLayout.LayoutParams
            field.setMargins(intArray[0], intArray[1], 0, 0)
            // Reassigning the params requests a new layout; editing the margins alone would not
            // move the container on screen.
            this.markingContainer.setLayoutParams(field)
        }
    }

    /**
     * Order matters here. The layout must be inflated before any findViewById call. Observers come
     * last because LiveData may deliver a value at once, and their callbacks touch lateinit views,
     * which would throw if not yet assigned.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.activity_gcp_marking_expanded_image)
        WindowUtils.setImmersive(
            window!!.decorView,
            true
        )
        val findViewById1: View = findViewById(R.id.gcp_marking_expanded_title)
        this.titleLayout = findViewById1 as ConstraintLayout
        val findViewById2: View = findViewById(R.id.gcp_marking_back_button)
        this.backButton = findViewById2 as ImageView
        val findViewById3: View = findViewById(R.id.gcp_marking_three_dots)
        this.threeDots = findViewById3 as ImageView
        val findViewById4: View = findViewById(R.id.imageview_gcp_marking_image_fine)
        this.imageView = findViewById4 as TouchImageView
        val findViewById5: View = findViewById(R.id.constraintlayout_image_next)
        this.nextImageButton = findViewById5 as ConstraintLayout
        val findViewById6: View = findViewById(R.id.constraintlayout_image_previous)
        this.previousImageButton = findViewById6 as ConstraintLayout
        val findViewById7: View = findViewById(R.id.gcp_marking_fine_image_name)
        this.imageNameText = findViewById7 as TextView
        val findViewById8: View = findViewById(R.id.gcp_marking_fine_image_count)
        this.imageCountText = findViewById8 as TextView
        val findViewById9: View = findViewById(R.id.gcp_marking_options_name)
        this.optionsNameText = findViewById9 as TextView
        val findViewById10: View = findViewById(R.id.textview_gcp_marking_dropdown_counter)
        this.dropdownCounterText = findViewById10 as TextView
        val findViewById11: View = findViewById(R.id.gcp_marking_mark_container)
        this.markingContainer = findViewById11 as ConstraintLayout
        val findViewById12: View = findViewById(R.id.gcp_marking_fine_select_gcp_button)
        this.selectGcpButton = findViewById12 as ConstraintLayout
        val constraintLayout: ConstraintLayout = this.titleLayout
        val noopTouchListener: View.OnTouchListener = NoopTouchListener()
        constraintLayout.setOnTouchListener(noopTouchListener)
        val nextBackboard: ConstraintLayout =
            findViewById(R.id.constraintlayout_image_next_backboard)
        val noopTouchListener2: View.OnTouchListener = NoopTouchListener()
        nextBackboard.setOnTouchListener(noopTouchListener2)
        val previousBackboard: ConstraintLayout =
            findViewById(R.id.constraintlayout_image_previous_backboard)
        val noopTouchListener3: View.OnTouchListener = NoopTouchListener()
        previousBackboard.setOnTouchListener(noopTouchListener3)
        
        
        // Each button gets a PressFadeListener whose onPress forwards the tap. Previous and next
        // only ask the view model to move to another image; nothing here changes the views
        // directly.
        val previousBounded: PressFadeListener = PressFadeListener(object :
            BackPressListener {
            override fun onPress() {
                viewModel.previousImage()
            }
        })
        this.previousImageButton.setOnTouchListener(previousBounded)
        val nextBounded: PressFadeListener = PressFadeListener(object :
            BackPressListener {
            override fun onPress() {
                viewModel.nextImage()
            }
        })
        this.nextImageButton.setOnTouchListener(nextBounded)
        val threeDotsBounded: PressFadeListener = PressFadeListener(object :
            BackPressListener {
            override fun onPress() {
                // A new popup is built on each press. Its single remove-mark entry deletes the
                // placement through the view model, then closes and clears the popup.
                markMenuPopup = GenericPopout(
                    this@GcpExpandedImageDialog.context,
                    listOf(
                        GenericPopout.PopupButtonView(
                            this@GcpExpandedImageDialog.context, GenericPopout.PopupButtonData(
                                R.string.gcp_marking_remove_mark,
                                R.drawable.trash_multiselect
                            ) {
                                CalibrationViewModel.deletePlacement(viewModel, 0, 0, 3)
                                markMenuPopup?.dismiss()
                                markMenuPopup = null
                            }
                        )
                    )
                )
                if (this@GcpExpandedImageDialog.markMenuPopup != null) {
                    markMenuPopup!!.showAsDropDown(this@GcpExpandedImageDialog.threeDots)
                }
            }
        })
        this.threeDots.setOnTouchListener(threeDotsBounded)
        // The mark is redrawn on every zoom or pan, so it stays on its image point.
        imageView.setOnMatrixUpdatedListener { updateMarking(viewModel.currentPlacement.value) }

        // One handler serves long clicks, raw touches and, wrapped together with this dialog,
        // image-change gestures, so all three share one object holding the image view and the view
        // model.
        val gcpTouchHandler =
            GcpTouchHandler(context, imageView, viewModel, null, null)
        imageView.setOnLongClickListener(gcpTouchHandler)
        imageView.setOnTouchListener(gcpTouchHandler)
        imageView.setOnImageChangeGesture(
            InAppMessagingHandler(
                gcpTouchHandler,
                this
            )
        )
        val backBounded: PressFadeListener = PressFadeListener(object :
            BackPressListener {
            override fun onPress() {
                this@GcpExpandedImageDialog.dismiss()
            }
        })
        this.backButton.setOnTouchListener(backBounded)
        val selectGcpBounded: PressFadeListener = PressFadeListener(object :
            BackPressListener {
            override fun onPress() {
                gcpSelectPopup = GcpSelectPopup(context, lifecycleOwner, viewModel)
                // With Gravity.BOTTOM, the y value is measured up from the bottom. If
                // the layout is 1000 px tall and the button's y is 900, the offset is 112, so the
                // popup's bottom edge sits 12 px above the button's top.
                val height: Int =
                    mainConstraintLayout.height - selectGcpButton.y.toInt() + 12
                if (gcpSelectPopup != null) {
                    gcpSelectPopup!!.showAtLocation(selectGcpButton, Gravity.BOTTOM, 0, height)
                }
            }
        })

        this.selectGcpButton.setOnTouchListener(selectGcpBounded)


        // Observing on lifecycleOwner means updates pause and resume with that owner's lifecycle,
        // not with whether the dialog is showing.
        viewModel.imageIndex.observe(this.lifecycleOwner, this.pointsObserver)
        viewModel.currentImage.observe(this.lifecycleOwner, this.imageObserver)
        viewModel.gcpRecord.observe(this.lifecycleOwner, this.gcpObserver)
        viewModel.placementCount.observe(this.lifecycleOwner, this.selectionObserver)
        viewModel.gcpReady.observe(this.lifecycleOwner, this.busyObserver)
        viewModel.currentPlacement.observe(this.lifecycleOwner, this.markObserver)
        // Posted rather than run directly, so it executes after the image view is attached and
        // after the current message, including this onCreate, has finished.
        this.imageView.post(DispatchRunnable(this, 3))
    }

    companion object {
        const val FLAG_NONE = 0
    }
}
