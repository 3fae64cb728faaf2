package app.ixtanix;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.gardelio.R;
import com.gardelio.adapters.RenteLixImageRecyclerViewAdapter;
import com.gardelio.views.TouchImageView;

import app.gcp.CalibrationViewModel;
import app.rentelix.MarkingStore;

/**
 * Places and moves the mark of the current GCP on one image. A long press puts the mark under
 * the finger; pressing on the mark drags it. While a mark is dragged the touch events are kept
 * from the image view (no zoom or pan), a magnifier shows the spot under the finger and the image
 * list, when there is one, does not scroll.
 */
public final class GcpTouchHandler implements View.OnTouchListener, View.OnLongClickListener {

    /** The mark being dragged, or null when no mark is held. */
    public static final class DragTracker {
        public MarkingStore.Mark selection;
    }

    public final Context context;
    public final TouchImageView imageView;
    public final CalibrationViewModel viewModel;
    /** The image shown by imageView; null means the view model's current image. */
    public final Integer imagePosition;
    /** The image list's layout manager, or null when the image is not in a list. */
    public final RenteLixImageRecyclerViewAdapter.GCPImagesRecyclerViewLayoutManager layoutManager;
    public final DragTracker dragTracker = new DragTracker();
    /** True once the held mark has been moved during the current touch. */
    public boolean hasMoved;
    public float lastX;
    public float lastY;
    public MagnifierHelper magnifierHelper;

    public GcpTouchHandler(Context context, TouchImageView imageView, CalibrationViewModel viewModel,
                           Integer imagePosition,
                           RenteLixImageRecyclerViewAdapter.GCPImagesRecyclerViewLayoutManager layoutManager) {
        this.context = context;
        this.imageView = imageView;
        this.viewModel = viewModel;
        this.imagePosition = imagePosition;
        this.layoutManager = layoutManager;
    }

    public Integer currentImage() {
        return imagePosition != null ? imagePosition : viewModel.imageIndex.getValue();
    }

    public MarkingStore.Mark currentMark() {
        return viewModel.getPlacement(viewModel.gcpIndex.getValue(), currentImage());
    }

    /** True when (x, y) in view coordinates falls on the icon of the current GCP's mark. */
    public boolean isOnMark(float x, float y) {
        MarkingStore.Mark mark = currentMark();
        Drawable drawable = imageView.getDrawable();
        Integer image = currentImage();
        if (mark == null || drawable == null || image == null) {
            return false;
        }
        MarkingStore.RenteLixImageData data = viewModel.getImages().get(image);
        int iconSize = (int) context.getResources().getDimension(R.dimen.ic_user_gcp_mark_size);
        int[] topLeft = mark.toPixelPosition(imageView.getImageMatrix(), data.orientation, data.rect,
                new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()), iconSize);
        return x >= topLeft[0] && x <= topLeft[0] + iconSize && y >= topLeft[1] && y <= topLeft[1] + iconSize;
    }

    /** Puts the current GCP's mark at (x, y) in view coordinates on this handler's image. */
    public void placeMark(float x, float y) {
        // 0x10 places the current GCP; 8 takes the current image when no position was given.
        int defaults = imagePosition != null ? 0x10 : 0x10 | 8;
        CalibrationViewModel.placeAtTouch(viewModel, imageView, x, y, imagePosition, null, defaults);
        dragTracker.selection = currentMark();
    }

    public void startDrag(float x, float y) {
        if (layoutManager != null) {
            layoutManager.setScrollEnabled(false);
        }
        magnifierHelper = new MagnifierHelper(context, imageView);
        magnifierHelper.showMagnifier(x, y, true);
    }

    public void endDrag() {
        dragTracker.selection = null;
        if (magnifierHelper != null) {
            magnifierHelper.dismissMagnifier();
            magnifierHelper = null;
        }
        if (layoutManager != null) {
            layoutManager.setScrollEnabled(true);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        placeMark(lastX, lastY);
        if (dragTracker.selection != null) {
            startDrag(lastX, lastY);
        }
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                hasMoved = false;
                if (isOnMark(lastX, lastY)) {
                    dragTracker.selection = currentMark();
                    startDrag(lastX, lastY);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragTracker.selection == null) {
                    return false;
                }
                // The magnifier keeps the point inside the view, and the mark follows that point.
                float[] point = magnifierHelper != null
                        ? magnifierHelper.showMagnifier(event.getX(), event.getY(), false)
                        : new float[]{event.getX(), event.getY()};
                placeMark(point[0], point[1]);
                hasMoved = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragTracker.selection == null) {
                    return false;
                }
                endDrag();
                return true;
            default:
                return dragTracker.selection != null;
        }
    }
}
