/*
 * Routes one LiveData value to one of three screens, chosen by kind at construction. Kind 0 shows
 * an image in the expanded GCP dialog: it sets the file name, decodes the file, applies its EXIF
 * orientation with a matrix and hands the result to the zoomable view. Kind 1 defers report camera
 * data to the report dialog's UI thread. Any other kind writes an antenna offset into three text
 * fields in display units.
 */
package app.gcp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.TextView;

import com.gardelio.views.TouchImageView;

import java.text.DecimalFormat;
import java.util.Objects;

import app.calibration.VidocConnectionFragment;
import app.callbacks.CaptureTask;
import app.ui.dispatch.ReportDialog;
import app.exif.ExifWriter;
import app.format.UnitConverter;
import app.rentelix.MarkingStore;
import app.gnss.AntennaOffset;
import report.ReportCamerasData;
import kotlin.jvm.internal.Intrinsics;

// Observer shared by several screens; kind selects how target and value are handled.
public final class ValueObserver implements androidx.lifecycle.Observer {
    /**
     * kind 0 expects a GcpExpandedImageDialog target with RenteLixImageData values, and kind 1 a
     * ReportDialog with ReportCamerasData. Any other kind expects a VidocConnectionFragment with
     * AntennaOffset. A mismatched target or value fails with ClassCastException.
     */
    public final int kind;
    public final Object target;
    public ValueObserver(Object target, int kind) { this.target = target; this.kind = kind; }
    @Override public final void onChanged(Object x) { switch (kind) {
        case 0: { GcpExpandedImageDialog gcpExpandedImageDialog = (GcpExpandedImageDialog) target; MarkingStore.RenteLixImageData imageData = (MarkingStore.RenteLixImageData) x;
            Intrinsics.checkNotNullParameter(gcpExpandedImageDialog, "this$0");
            Intrinsics.checkNotNullParameter(imageData, "it");
            TextView imageName = gcpExpandedImageDialog.imageNameText;
            if (imageName == null) {
                Intrinsics.throwUninitializedPropertyAccessException("imageName");
                throw null;
            }
            // The name is set before decoding, so it shows even when the decode or the transform
            // fails.
            imageName.setText(imageData.file.getName());
            // decodeFile yields null for an unreadable file; that null skips the orientation block
            // and reaches the view unchanged.
            Bitmap decodeFile = BitmapFactory.decodeFile(imageData.file.getPath());
            int readOrientation = ExifWriter.readOrientation(imageData.file);
            // The label lets the default case leave the whole block, so orientations without a
            // transform never build a copy.
            orientation:
            if (decodeFile != null) {
                Matrix matrix = new Matrix();
                // Cases 2 to 8 map EXIF orientation codes to flips and rotations; for example, 6
                // rotates by 90 degrees, and 5 rotates by 90 degrees and then mirrors
                // horizontally.
                switch (readOrientation) {
                    case 2:
                        matrix.setScale(-1.0f, 1.0f);
                        break;
                    case 3:
                        matrix.setRotate(180.0f);
                        break;
                    case 4:
                        matrix.setRotate(180.0f);
                        matrix.postScale(-1.0f, 1.0f);
                        break;
                    case 5:
                        matrix.setRotate(90.0f);
                        matrix.postScale(-1.0f, 1.0f);
                        break;
                    case 6:
                        matrix.setRotate(90.0f);
                        break;
                    case 7:
                        matrix.setRotate(-90.0f);
                        matrix.postScale(-1.0f, 1.0f);
                        break;
                    case 8:
                        matrix.setRotate(-90.0f);
                        break;
                    default:
                        // No transform needed; the decoded bitmap is shown as is.
                        break orientation;
                }
                try {
                    // The copy is built from the full bitmap with filtering on; only after it
                    // exists is the original recycled and replaced.
                    Bitmap bitmap = Bitmap.createBitmap(decodeFile, 0, 0, decodeFile.getWidth(), decodeFile
                            .getHeight(), matrix, true);
                    Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(bitmap, 0, …map.height, matrix, true)");
                    decodeFile.recycle();
                    decodeFile = bitmap;
                } catch (OutOfMemoryError exception) {
                    exception.printStackTrace();
                    decodeFile = null;
                }
            }
            TouchImageView touchImageView = gcpExpandedImageDialog.imageView;
            if (touchImageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("imageView");
                throw null;
            }
            // Here null, from a failed decode or the out-of-memory path, leaves the view with no
            // image.
            touchImageView.setImageBitmap(decodeFile);
            return;
        }
        case 1: { ReportDialog reportDialog6 = (ReportDialog) target; ReportCamerasData reportCamerasData = (ReportCamerasData) x;
            // The dialog's work runs on its activity's UI thread through a CaptureTask built with
            // the value and the constant 3.
            reportDialog6.activity.runOnUiThread(new CaptureTask(reportDialog6, reportCamerasData, 3));
            return;
        }
        default: { VidocConnectionFragment vidocConnectionFragment = (VidocConnectionFragment) target; AntennaOffset antennaOffset = (AntennaOffset) x;
            Objects.requireNonNull(vidocConnectionFragment);
            // A null offset leaves the three fields with whatever they held before.
            if (antennaOffset != null) {
                UnitConverter unitConverter = new UnitConverter();
                // The fraction setters override the pattern's three decimal places with at most
                // five and at least one digit, so 2 shows as 2.0 and 1.23456789 as 1.23457.
                DecimalFormat decimalFormat = new DecimalFormat("###.###");
                decimalFormat.setMaximumFractionDigits(5);
                decimalFormat.setMinimumFractionDigits(1);
                // Each component is unboxed with floatValue, so a null component throws; it is
                // converted by toDisplayDistance before formatting.
                vidocConnectionFragment.offsetXEdit.setText(decimalFormat.format(unitConverter.toDisplayDistance(antennaOffset.offsetX.floatValue())));
                vidocConnectionFragment.offsetYEdit.setText(decimalFormat.format(unitConverter.toDisplayDistance(antennaOffset.offsetY.floatValue())));
                vidocConnectionFragment.offsetZEdit.setText(decimalFormat.format(unitConverter.toDisplayDistance(antennaOffset.offsetZ.floatValue())));
            }
        }
    } }
}
