/*
 * Shows one image per row with its calibration mark laid over it, and keeps that mark in step with
 * the view model. onBindViewHolder decodes the image file, turns it upright from its EXIF
 * orientation and sets touch and popup handlers. It then subscribes the holder to three LiveData
 * streams, and each of them ends in updateMarkPosition. That method maps a mark from image
 * coordinates onto the view and can also re-centre the zoom on it. Every subscription is logged in
 * the holder's unobservers, so a recycled holder drops its old subscriptions before it is bound
 * again. GCPImagesRecyclerViewLayoutManager lets outside code freeze list scrolling while an image
 * is being handled.
 */
package com.gardelio.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.media.ExifInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gardelio.R
import com.gardelio.views.TouchImageView

import app.core.CallbackAdapter
import app.exif.ExifWriter
import app.gcp.CalibrationViewModel
import app.gcp3.BackgroundTask
import app.gcp3.MarkerPopupAction
import app.rentelix.MarkingStore
import app.ixtanix.GcpTouchHandler
import app.ixtanix.GenericPopout
import ui.PressFadeListener
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapter for mosaic of images display.
 */
class RenteLixImageRecyclerViewAdapter(
    @JvmField var context: Context,
    private val lifecycleOwner: LifecycleOwner,
    @JvmField var viewModel: CalibrationViewModel,
    var layoutManager: GCPImagesRecyclerViewLayoutManager
) : RecyclerView.Adapter<RenteLixImageRecyclerViewAdapter.ImageViewHolder>() {

    /**
     * Holds the views of a single marking image
     */
    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var popup: GenericPopout
        val imageView: TouchImageView = view.findViewById(R.id.imageview_gcp_marking_image)
        @JvmField val threeDotsLayout: ConstraintLayout = view.findViewById(R.id.constraint_layout_gcp_marking_three_dots)
        val markContainer: ConstraintLayout = view.findViewById(R.id.gcp_marking_mark_container)
        @JvmField val imageContainer: CardView = view.findViewById(R.id.imageview_gcp_marking_image_container)
        /**
         * Undo actions for the LiveData subscriptions made in the last bind; onBindViewHolder runs
         * and clears them before it subscribes again.
         */
        val unobservers = ArrayList<() -> Unit>()
    }

    /**
     * Static methods for updating dynamic image content
     */
    companion object {
        /**
         * Places holder.markContainer over the mark, or hides it when input is null; with
         * updatePOV it also moves the zoom focus onto the mark.
         */
        @JvmStatic
        fun updateMarkPosition(
            holder: ImageViewHolder,
            adapter: RenteLixImageRecyclerViewAdapter,
            input: MarkingStore.Mark?,
            updatePOV: Boolean = false
        ) {
            if (input == null) {
                holder.markContainer.visibility = View.GONE
                return
            }

            // With no image set there is no intrinsic size to map against, so the container keeps
            // whatever visibility it had.
            if (holder.imageView.drawable == null) {
                return
            }

            holder.markContainer.visibility = View.VISIBLE

            // Move mark location
            val newPos = input.toPixelPosition(
                holder.imageView.imageMatrix,
                (adapter.viewModel.images[holder.adapterPosition]
                        as MarkingStore.RenteLixImageData).orientation,
                (adapter.viewModel.images[holder.adapterPosition]
                        as MarkingStore.RenteLixImageData).rect,
                Rect(0, 0,
                    holder.imageView.drawable.intrinsicWidth,
                    holder.imageView.drawable.intrinsicHeight
                ),
                adapter.context.resources.getDimension(R.dimen.ic_user_gcp_mark_size).toInt()
            )
            // The mark sits at a top and left margin inside its ConstraintLayout, so moving it
            // means rewriting those margins and reassigning the params.
            val lp = holder.markContainer.layoutParams as ConstraintLayout.LayoutParams

            lp.setMargins(newPos[0], newPos[1], 0, 0)
            holder.markContainer.layoutParams = lp

            // Only the currentPlacement observer passes true here, so only the selected mark moves the
            // zoom. The other redraws keep the user's current view.
            if (updatePOV) {
                val data = adapter.viewModel.images[holder.adapterPosition] as MarkingStore.RenteLixImageData
                val dataOrigRect = data.rect

                // For 90 and 270 degree images the width and height of the stored rect are swapped
                // to match the upright picture.
                val rect = if (data.orientation == ExifInterface.ORIENTATION_ROTATE_90 || data.orientation == ExifInterface.ORIENTATION_ROTATE_270)
                    Rect(0, 0, dataOrigRect.height(), dataOrigRect.width())
                else
                    data.rect

                // Orientation affects coordinates
                val x = if (data.orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    input.position.x/rect.height()
                } else if (data.orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    (rect.height() - input.position.x)/rect.height()
                } else {
                    input.position.y/rect.height()
                }
                val y = if (data.orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    (rect.width() - input.position.y)/rect.width()
                } else if (data.orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    input.position.y/rect.width()
                } else {
                    input.position.x/rect.width()
                }

                // y is the horizontal fraction and x the vertical one, so they are passed in that
                // order as the focus point at zoom 1.
                holder.imageView.setZoom(1f, y,
                    x, ImageView.ScaleType.MATRIX)
            }
        }
    }

    /**
     * Observer that forwards every value to a callback
     */
    class CallbackObserver<T> (private val callback: (T?) -> Unit) : Observer<T>, FunctionAdapter {
        /**
         * Exposes the wrapped lambda so that equals can compare two observers by their callbacks.
         */
        override fun getFunctionDelegate(): Function<*> = callback

        override fun equals(other: Any?): Boolean {
            if (other !is Observer<*>) return false
            if (other !is FunctionAdapter) return false
            // Two CallbackObserver wrappers around the same lambda count as equal, and hashCode
            // agrees with that.
            return callback == other.functionDelegate
        }

        override fun hashCode() = callback.hashCode()
        /**
         * Hands every emitted value straight to the callback, which takes a nullable argument.
         */
        override fun onChanged(value: T) = callback.invoke(value)
    }

    /**
     * Overriding this class allows toggling scrolling
     */
    class GCPImagesRecyclerViewLayoutManager(
        context: Context,
        orientation: Int
    ) : LinearLayoutManager(context, orientation, false) {

        /**
         * While false, the list reports that it cannot scroll in either direction, so RecyclerView
         * ignores drags and fling scrolls.
         */
        var scrollEnabled: Boolean = true

        override fun canScrollHorizontally(): Boolean {
            if (!scrollEnabled) return false
            return super.canScrollHorizontally()
        }

        override fun canScrollVertically(): Boolean {
            if (!scrollEnabled) return false
            return super.canScrollVertically()
        }
    }

    override fun getItemCount() = viewModel.images.size

    private fun <T> observeFor(holder: ImageViewHolder, data: LiveData<T>, observer: Observer<T>) {
        data.observe(lifecycleOwner, observer)
        // Records how to detach this exact observer, because the holder may later be rebound to
        // another position under the same lifecycle owner.
        holder.unobservers.add { data.removeObserver(observer) }
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.imageView.scaleType = ImageView.ScaleType.CENTER

        // The file is decoded in full on the calling thread at every bind; decodeFile returns null
        // if it fails, and then the view shows no image.
        val imageFile = (viewModel.images[holder.adapterPosition] as MarkingStore.RenteLixImageData).file
        var image = BitmapFactory.decodeFile(imageFile.path)

        // Rotate it if needed
        val exifOrientation: Int = ExifWriter.readOrientation(imageFile)
        if (image != null) {
            val matrix = Matrix()

            // Builds the matrix that turns the stored pixels upright. Flip and transpose cases are
            // a rotation followed by a horizontal mirror; NORMAL and unknown values leave the
            // bitmap as decoded.
            val rotationRequired = when (exifOrientation) {
                ExifInterface.ORIENTATION_NORMAL -> { false }
                ExifInterface.ORIENTATION_ROTATE_90 -> { matrix.setRotate(90f); true }
                ExifInterface.ORIENTATION_ROTATE_180 -> { matrix.setRotate(180f); true }
                ExifInterface.ORIENTATION_ROTATE_270 -> { matrix.setRotate(-90f); true }
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> { matrix.setScale(-1f, 1f); true }
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                    matrix.setRotate(180f)
                    matrix.postScale(-1f, 1f)
                    true
                }
                ExifInterface.ORIENTATION_TRANSPOSE -> {
                    matrix.setRotate(90f)
                    matrix.postScale(-1f, 1f)
                    true
                }
                ExifInterface.ORIENTATION_TRANSVERSE -> {
                    matrix.setRotate(-90f)
                    matrix.postScale(-1f, 1f)
                    true
                }
                else -> false
            }

            if (rotationRequired) {
                try {
                    // Sometimes an out of memory error is thrown so wrap in a try/catch
                    val rotated = Bitmap.createBitmap(
                        image, 0, 0, image.width, image.height, matrix, true
                    )
                    // The source bitmap is freed at once after the copy, so image always points at
                    // the bitmap that is still in use.
                    image.recycle()
                    image = rotated
                } catch (e: OutOfMemoryError) {
                    e.printStackTrace()
                    // If memory runs out while rotating, no image is shown rather than one facing
                    // the wrong way.
                    image = null
                }
            }
        }
        holder.imageView.setImageBitmap(image)

        holder.threeDotsLayout.setOnTouchListener(PressFadeListener(MarkerPopupAction(this, holder)))

        holder.imageView.setOnMatrixUpdatedListener(CallbackAdapter(this, holder))

        val touchListener = GcpTouchHandler(
            context,
            holder.imageView,
            viewModel,
            holder.adapterPosition,
            layoutManager
        )
        holder.imageView.setOnLongClickListener(touchListener)
        holder.imageView.setOnTouchListener(touchListener)

        // This has to come before the observeFor calls below, or it would also remove the
        // subscriptions added for this bind.
        holder.unobservers.forEach { it() }
        holder.unobservers.clear()

        // Redraw all marks
        observeFor(holder, viewModel.placements, CallbackObserver {
            // Runs when the placements change, passing the result of getPlacementFor for this
            // holder's position.
            updateMarkPosition(holder, this@RenteLixImageRecyclerViewAdapter,
                CalibrationViewModel.getPlacementFor(viewModel, null, holder.adapterPosition, 1))
        })

        // Redraw mark associated with index
        observeFor(holder, viewModel.gcpIndex, CallbackObserver { currentIdx ->
            // The mark of the selected GCP on the image shown in this holder; none hides it.
            val current = viewModel.getPlacement(currentIdx, holder.adapterPosition)
            updateMarkPosition(holder, this@RenteLixImageRecyclerViewAdapter, current)
        })

        // The only subscription that passes updatePOV as true.
        observeFor(holder, viewModel.currentPlacement, CallbackObserver {
            // Only the holder of the selected image follows the selected placement.
            if (viewModel.imageIndex.value == holder.adapterPosition) {
                updateMarkPosition(holder, this, it, true)
            }
        })

        // Queued on the image view's message queue, so it runs after this bind returns and the
        // bitmap above is in place.
        holder.imageView.post(BackgroundTask(this@RenteLixImageRecyclerViewAdapter, holder, 0))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.gcp_marking_images_recyclerview_layout, parent, false
        )
        return ImageViewHolder(
            view
        )
    }
}
