package app.gcp;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.widget.ImageView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.Transformations;
import kotlin.ranges.RangesKt;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;
import app.format.Vector2f;
import kotlin.jvm.functions.Function1;
import gcp.GcpPoint;
import app.rentelix.MarkingStore;
import kotlin.jvm.internal.FunctionAdapter;
import kotlin.Function;
import kotlin.Pair;
import kotlin.Unit;
import util.LiveDataUtils;
import checks.Preconditions2;
import androidx.exifinterface.media.ExifInterface;

/**
 * The view model for GCP calibration. Used to keep data across configuration changes.
 */
public final class CalibrationViewModel extends ViewModel {
	/** GCPs to calibrate. */
	public List<GcpPoint> gcps;
	/** Images to calibrate. */
	public List<MarkingStore.RenteLixImageData> images;
	/** Indices into [gcps] and [images] of currently-selected GCP and image. */
	public final MutableLiveData<Integer> gcpIndex = new MutableLiveData<>(0), imageIndex = new MutableLiveData<>(0);

	/**
	 * Mapping from GCP index and image index to mark.
	 */
	public final MutableLiveData<HashMap<Integer, HashMap<Integer, MarkingStore.Mark>>> placements = new MutableLiveData<>(new HashMap<>());
	/** The currently-selected GCP. */
	// The served lifecycle's map runs at once on an initialised source, before the lists are loaded.
	public final LiveData<GcpPoint> gcpRecord = Transformations.map(gcpIndex, new Function1<Integer, GcpPoint>() {
		@Override public GcpPoint invoke(Integer integer) {
			return gcps == null ? null : CalibrationViewModel.this.getGcps().get(integer);
		}
	});
	/** The currently-selected image. */
	public final LiveData<MarkingStore.RenteLixImageData> currentImage = Transformations.map(imageIndex, new Function1<Integer, MarkingStore.RenteLixImageData>() {
		@Override public MarkingStore.RenteLixImageData invoke(Integer integer) {
			return images == null ? null : CalibrationViewModel.this.getImages().get(integer);
		}
	});

	/** Whether [gcps] has been loaded. */
	public boolean loaded;

	public String imageName;

	/** How many images the current GCP has been placed on. */
	public final MediatorLiveData<Integer> placementCount = new MediatorLiveData<>();

	/** Whether the current GCP has at least 2 placements. */
	public final MediatorLiveData<Boolean> gcpReady = new MediatorLiveData<>();

	/** Whether at least 3 GCPs have at least 2 placements each. */
	public final MediatorLiveData<Boolean> enoughGcps = new MediatorLiveData<>();

	/** How many GCPs have at least 2 placements. */
	public final MediatorLiveData<Integer> gcpsWithPlacements = new MediatorLiveData<>();

	/** The currently-selected placement. */
	public final MediatorLiveData<MarkingStore.Mark> currentPlacement =
			new MediatorLiveData<>();

	/** The calibration file. */
	public File calibrationFile;

	/** The project whose GCP images are shown; set by the screen that hosts the calibration. */
	public File projectDirectory;

	/** Whether the calibration has been changed. */
	public boolean modified;

	public final MutableLiveData<Boolean> reviewable = new MutableLiveData<>(true);

	public final MutableLiveData<Boolean> expandImageRequested = new MutableLiveData<>(false);

	/**
	 * Each derived value is recomputed from the current state whenever any of its sources changes.
	 */
	public CalibrationViewModel() {
		// Update currentPlacement after gcpIndex, imageIndex or placements get updated
		// Note that this will get invoked only when there are active observers
		currentPlacement.addSource(gcpIndex, new ObserverAdapter(new Function1<Integer, Unit>() {
			@Override
			public Unit invoke(Integer nGcpIndex) {
				// The new GCP index comes from the callback; defaults 2 takes the image from the
				// current selection.
				currentPlacement.setValue(getPlacementFor(CalibrationViewModel.this, nGcpIndex, null, 2));
				return Unit.INSTANCE;
			}
		}));
		currentPlacement.addSource(imageIndex, new ObserverAdapter(new Function1<Integer, Unit>() {
			@Override
			public Unit invoke(Integer nImageIndex) {
				// The new image index comes from the callback; defaults 1 takes the GCP from the
				// current selection.
				currentPlacement.setValue(getPlacementFor(CalibrationViewModel.this, null, nImageIndex, 1));
				return Unit.INSTANCE;
			}
		}));
		currentPlacement.addSource(placements, new ObserverAdapter(new Function1<HashMap, Unit>() {
			@Override
			public Unit invoke(HashMap ignored) {
				// Defaults 3 uses both current selections, because placements changed but the
				// selection did not.
				currentPlacement.setValue(getPlacementFor(CalibrationViewModel.this, null, null, 3));
				return Unit.INSTANCE;
			}
		}));

		// Update placementCount whenever gcpIndex or placements is updated
		placementCount.addSource(gcpIndex, new ObserverAdapter(new Function1<Integer, Unit>() {
			@Override
			public Unit invoke(Integer ignored) {
				placementCount.setValue(getCurrentPlacementMap(CalibrationViewModel.this, null, 1).size());
				return Unit.INSTANCE;
			}
		}));
		placementCount.addSource(placements, new ObserverAdapter(new Function1<HashMap, Unit>() {
			@Override
			public Unit invoke(HashMap ignored) {
				placementCount.setValue(getCurrentPlacementMap(CalibrationViewModel.this, null, 1).size());
				return Unit.INSTANCE;
			}
		}));

		gcpReady.addSource(gcpIndex, new ObserverAdapter(new Function1<Integer, Unit>() {
			@Override
			public Unit invoke(Integer ignored) {
				gcpReady.setValue(isGcpReady(CalibrationViewModel.this));
				return Unit.INSTANCE;
			}
		}));
		gcpReady.addSource(placements, new ObserverAdapter(new Function1<HashMap, Unit>() {
			@Override
			public Unit invoke(HashMap ignored) {
				gcpReady.setValue(isGcpReady(CalibrationViewModel.this));
				return Unit.INSTANCE;
			}
		}));

		// Depends only on placements, not on the selection, so gcpIndex is not a source.
		enoughGcps.addSource(placements, new ObserverAdapter(new Function1<HashMap, Unit>() {
			@Override
			public Unit invoke(HashMap ignored) {
				enoughGcps.setValue(countEnoughGcps(CalibrationViewModel.this.placements.getValue()) >= 3);
				return Unit.INSTANCE;
			}
		}));

		gcpsWithPlacements.addSource(placements, new ObserverAdapter(new Function1<HashMap, Unit>() {
			@Override
			public Unit invoke(HashMap ignored) {
				gcpsWithPlacements.setValue(countEnoughGcps(CalibrationViewModel.this.placements.getValue()));
				return Unit.INSTANCE;
			}
		}));
	}

	public final List<GcpPoint> getGcps() {
		return gcps;
	}

	public final List<MarkingStore.RenteLixImageData> getImages() {
		return images;
	}

	public MarkingStore.Mark getPlacement(Integer gcpIndex, Integer imageIndex) {
		if (gcpIndex == null || imageIndex == null)
			return null;
		// Null placements or a GCP with no map both yield null, the same as an unplaced image.
		HashMap<Integer, HashMap<Integer, MarkingStore.Mark>> placements = this.placements.getValue();
		if (placements != null) {
			HashMap<Integer, MarkingStore.Mark> placementMap = placements.get(gcpIndex);
			if (placementMap != null)
				return placementMap.get(imageIndex);
		}
		return null;
	}

	/**
	 * Each set bit in [defaults] replaces the matching argument with the current selection:
	 * 1 for the GCP index, 2 for the image index.
	 */
	public static MarkingStore.Mark getPlacementFor(CalibrationViewModel vm, Integer gcpIndex, Integer imageIndex, int defaults) {
		// Bits combine: 3 takes both the GCP and the image from the current selection, ignoring
		// both arguments.
		if ((defaults & 1) != 0)
			gcpIndex = vm.gcpIndex.getValue();
		if ((defaults & 2) != 0)
			imageIndex = vm.imageIndex.getValue();
		return vm.getPlacement(gcpIndex, imageIndex);
	}

	/**
	 * Gets the placement map for a GCP. Always returns a map.
	 */
	public HashMap<Integer, MarkingStore.Mark> getPlacementMapFor(Integer gcpIndex) {
		// When nothing is stored this returns a fresh empty map, so writes to it are not kept in
		// placements.
		HashMap<Integer, HashMap<Integer, MarkingStore.Mark>> mPlacements = this.placements.getValue();
		if (mPlacements == null)
			return new HashMap<>();
		HashMap<Integer, MarkingStore.Mark> map = mPlacements.get(gcpIndex);
		return map != null ? map : new HashMap<Integer, MarkingStore.Mark>();
	}

	/**
	 * Gets the placement map for the current GCP when bit 1 of [defaults] is set.
	 */
	public static HashMap<Integer, MarkingStore.Mark> getCurrentPlacementMap(CalibrationViewModel vm, Integer gcpIndex, int defaults) {
		return vm.getPlacementMapFor((defaults & 1) != 0 ? vm.gcpIndex.getValue() : null);
	}

	/**
	 * Gets the number of GCPs with at least 2 placements. If [placements] is null, return 0.
	 */
	public static int countEnoughGcps(HashMap<Integer, HashMap<Integer, MarkingStore.Mark>> placements) {
		// A GCP counts once it has marks on at least 2 images, the same threshold as isGcpReady.
		// Example: {0: two images, 1: one image} gives 1.
		if (placements == null)
			return 0;
		int count = 0;
		for (Map.Entry<Integer, HashMap<Integer, MarkingStore.Mark>> integerHashMapEntry : placements.entrySet())
			if (integerHashMapEntry.getValue().size() >= 2)
				++count;
		return count;
	}

	/**
	 * Checks if at least 2 placements have been added to the current GCP.
	 */
	public static boolean isGcpReady(CalibrationViewModel vm) {
		// Callers pass 1 here, so this checks the selected GCP.
		return getCurrentPlacementMap(vm, null, 1).size() >= 2;
	}

	public void nextImage() {
		// Wraps around: with 5 images, index 4 goes to 0.
		if (imageIndex.getValue() >= images.size() - 1)
			imageIndex.setValue(0);
		else
			imageIndex.setValue(imageIndex.getValue() + 1);
	}
	public void previousImage() {
		// Wraps the other way: with 5 images, index 0 goes to 4.
		if (imageIndex.getValue() <= 0)
			imageIndex.setValue(images.size() - 1);
		else
			imageIndex.setValue(imageIndex.getValue() - 1);
	}

	/**
	 * Places the current GCP at a touch on [imageView]. Bit 8 of [defaults] uses the current image;
	 * bit 0x10 uses the current GCP.
	 */
	public static void placeAtTouch(CalibrationViewModel vm, ImageView imageView, float x, float y,
	                                Integer image, Integer gcp, int defaults) {
		if ((defaults & 8) != 0) image = vm.imageIndex.getValue();
		// Without bit 0x10 the gcp argument is used as given.
		if ((defaults & 0x10) != 0) gcp = vm.gcpIndex.getValue();

		if (image != null && gcp != null) {
			// The image matrix maps the drawable to where it is on screen.
			Matrix m = imageView.getImageMatrix();

			// The coordinates are in the rotated image, not the original image.
			int rotation = vm.getImages().get(image).orientation;
			final float[] touchArray = {x, y};
			final Rect imageRect = vm.getImages().get(image).rect;
			Rect contentRect = new Rect(0, 0,
					imageView.getDrawable().getIntrinsicWidth(), imageView.getDrawable().getIntrinsicHeight());

			final float[] imageCoords = touchToImageCoordinates(imageRect, contentRect, m, touchArray, rotation);
			float imageX = imageCoords[0];
			float imageY = imageCoords[1];
			vm.savePlacement(gcp, image, new Vector2f(imageX, imageY),
					30f, // Starting radius
					false);
		}
	}

	/**
	 * Returns coordinates in imageRect's pixel space, with the touch point taken in imageView's
	 * coordinates.
	 */
	private static float[] touchToImageCoordinates(Rect imageRect, Rect contentRect, Matrix m, final float[] touchArray,
			int rotation) {
		// Apply the inverse of the image matrix to get coordinates in the drawable
		Matrix inverse = new Matrix();
		m.invert(inverse);
		// Drawable coordinates must be scaled by imageRect over the drawable's intrinsic size.
		// Example: imageRect 4000x3000, drawable 1000x750, touch (500, 375) gives (2000, 1500).
		inverse.mapPoints(touchArray);
		float touchX = touchArray[0];
		float touchY = touchArray[1];
		final float[] rotated = new float[2];
		// Rotation values 6 and 8 are opposite quarter turns and flip different axes.
		if (rotation == ExifInterface.ORIENTATION_ROTATE_90) {
			// Rotated by a quarter turn: width is computed from height and height from width.
			float scaledX = (float) imageRect.height() / contentRect.width() * touchX;
			rotated[0] = RangesKt.coerceIn((float) imageRect.width() / contentRect.height() * touchY, 0f, imageRect.width());
			// The x axis is flipped. Example: imageRect 4000x3000, drawable 750x1000, touch (100,
			// 200) gives scaledX 400, so x = 800 and y = 3000 - 400 = 2600.
			rotated[1] = RangesKt.coerceIn(imageRect.height() - scaledX, 0f, imageRect.height());
		} else if (rotation == ExifInterface.ORIENTATION_ROTATE_270) {
			// Rotated the opposite quarter turn: the y axis is flipped instead.
			float scaledX = (float) imageRect.height() / contentRect.width() * touchX;
			float scaledY = (float) imageRect.width() / contentRect.height() * touchY;
			rotated[0] = RangesKt.coerceIn(imageRect.width() - scaledY, 0f, imageRect.width());
			rotated[1] = RangesKt.coerceIn(scaledX, 0f, imageRect.height());
		} else {
			float scaledX = (float) imageRect.width() / contentRect.width() * touchX;
			float scaledY = (float) imageRect.height() / contentRect.height() * touchY;
			rotated[0] = RangesKt.coerceIn(scaledX, 0f, imageRect.width());
			rotated[1] = RangesKt.coerceIn(scaledY, 0f, imageRect.height());
		}
		return rotated;
	}

	/**
	 * Deletes a placement. Bit 1 of [defaults] uses the current GCP, bit 2 the current image.
	 */
	public static void deletePlacement(CalibrationViewModel vm, int gcp, int image, int defaults) {
		if ((defaults & 1) != 0) {
			Integer current = vm.gcpIndex.getValue();
			// A null selection falls back to index 0.
			gcp = current == null ? 0 : current;
		}
		if ((defaults & 2) != 0) {
			Integer current = vm.imageIndex.getValue();
			image = current == null ? 0 : current;
		}
		// Set even when no mark existed, so any delete attempt counts as a change.
		vm.modified = true;
		HashMap<Integer, HashMap<Integer, MarkingStore.Mark>> mPlacements = vm.placements.getValue();
		if (mPlacements != null) {
			HashMap<Integer, MarkingStore.Mark> map = mPlacements.get(gcp);
			if (map != null)
				map.remove(image);
		}
		// Observers are notified explicitly because the nested map was changed in place; the
		// LiveData still holds the same object.
		LiveDataUtils.notifyObservers(vm.placements);
	}

	public void savePlacement(int gcp, int image, Vector2f position, float radius, boolean checkpoint) {
		// Checkpoint saves neither mark the calibration as modified nor notify observers, so
		// derived values stay stale until the next notification.
		if (!checkpoint) modified = true;
		HashMap<Integer, HashMap<Integer, MarkingStore.Mark>> placements = this.placements.getValue();
		// An existing GCP map is updated in place so its other images' marks are kept.
		if (placements != null && placements.containsKey(gcp)) {
			HashMap<Integer, MarkingStore.Mark> gcpMap = this.placements.getValue().get(gcp); // get original map
			if (gcpMap != null) gcpMap.put(image, new MarkingStore.Mark(position, radius)); // update
		} else {
			placements = this.placements.getValue();
			// If placements holds null, the mark is not stored.
			if (placements != null)
				placements.put(gcp, MapsKt.hashMapOf(new Pair<>(image, new MarkingStore.Mark(position, radius))));
		}
		if (!checkpoint) LiveDataUtils.notifyObservers(this.placements);
	}

	/**
	 * An Observer that delegates to an anonymous function.
	 */
	public static final class ObserverAdapter implements Observer, FunctionAdapter {
		private final Function1 function;
		public ObserverAdapter(Function1 function) {
			this.function = function;
		}

		@Override public void onChanged(Object value) {
			function.invoke(value);
		}

		@Override public Function<?> getFunctionDelegate() {
			return function;
		}

		/**
		 * Equality follows the wrapped function, so two adapters around the same function are
		 * equal. hashCode matches this so the adapters behave consistently in hash-based
		 * collections.
		 */
		@Override public boolean equals(Object obj) {
			if ((obj instanceof Observer) && obj instanceof FunctionAdapter) {
				FunctionAdapter functionAdapter = (FunctionAdapter) obj;
				return Preconditions2.areEqual(function, functionAdapter.getFunctionDelegate());
			}
			return false;
		}

		@Override public int hashCode() {
			return function.hashCode();
		}
	}
}
