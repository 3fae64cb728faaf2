/*
 * Reads and writes the image marks of GCPs as CSV rows of five fields, and maps a stored mark to
 * view coordinates for drawing. loadMarkings keeps a row only when its second field names a known
 * GCP (if GCP records exist) and its first field matches a listed image name. It groups the kept
 * marks by the second field, then by the first. saveMarkings writes the same nested map back in
 * that column order, so what it writes can be loaded again. Mark holds an image-pixel position and
 * a zoom factor, and RenteLixImageData bundles an image file with its rect and orientation value.
 */
package app.rentelix;

import app.crs.CsvLog;
import app.format.Vector2f;
import app.storage2.ProjectFiles;
import checks.Preconditions2;
import gcp.GcpPoint;
import kotlin.collections.MapsKt;
import kotlin.Pair;
import protobuf.NetworkUtils;
import kotlin.text.StringsKt;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MarkingStore {


    /**
     * Returns an empty map when hasMarkings reports none or the file cannot be opened. An
     * IOException partway through reading leaves whatever rows were already added.
     */
    public final HashMap<String, HashMap<String, Mark>> loadMarkings(File projectDirectory) {
        File markingsFile = ProjectFiles.resolveMarksFile(projectDirectory);

        HashMap<String, HashMap<String, Mark>> markings = new HashMap<>();

        // When readGcpRecords gives null, the GCP-name filter below is skipped.
        GcpPoint[] gcps = ProjectFiles.readGcpRecords(projectDirectory);
        File[] children = ProjectFiles.listChildren(projectDirectory);
        ArrayList<String> images = ProjectFiles.filterJpgNames(children);

        Boolean flag = ProjectFiles.hasMarkings(projectDirectory);
        Preconditions2.checkNotNullExpressionValue(flag, "hasMarkings(projectDirectory)");
        if (flag)
            try {
                BufferedReader reader = new BufferedReader(new FileReader(markingsFile));
                Throwable failure = null;
                try {
                    String line;
                    while((line = reader.readLine()) != null) {
                        // Fields are split on every comma with no limit, in the order first,
                        // second, x, y, zoom, as saveMarkings writes them.
                        List data = StringsKt.split(line, new String[]{","}, false, 0);

                        String name = (String) data.get(1);
                        String gcpName = (String) data.get(0);
                        String pixelX = (String) data.get(2);
                        String pixelY = (String) data.get(3);
                        String zoomFactor = (String) data.get(4);
                        if(name == null || gcpName == null || pixelX == null || pixelY == null || zoomFactor == null) continue;

                        // Load only marks of known GCPs, when GCP records exist
                        if(gcps != null) {
                            boolean containsGcpFile = false;
                            for (GcpPoint gcp : gcps)
                                if (Preconditions2.areEqual(gcp.name, name)) {
                                    containsGcpFile = true;
                                    break;
                                }
                            if(!containsGcpFile) continue;
                        }

                        // Load only marks whose image exists
                            boolean containsImageFile = false;
                            // With no image names listed, containsImageFile stays false and every
                            // row is dropped.
                            if (!images.isEmpty()) {
                                for (String image : images)
                                    if (Preconditions2.areEqual(image, gcpName)) {
                                        containsImageFile = true;
                                        break;
                                    }
                            }
                        if(!containsImageFile) continue;

                        // parseFloat throws NumberFormatException on a non-numeric field; that is
                        // not an IOException, so it is not absorbed by the catch below.
                        Mark mark = new Mark(new Vector2f(Float.parseFloat(pixelX), Float.parseFloat(pixelY)), Float.parseFloat(zoomFactor));

                        // When a row repeats the same second and first field, the mark from the
                        // last such row is kept.
                        if (markings.containsKey(name)) {
                            HashMap<String, Mark> nested = markings.get(name);

                            if(nested == null) continue;
                            nested.put(gcpName, mark);
                            continue;
                        }

                        // The first mark for a given second-field value starts a new inner
                        // HashMap.
                        markings.put(name, MapsKt.hashMapOf(new Pair<>(gcpName, mark)));
                    }
                } catch (Throwable e) {
                    // The failure is kept so that closeQuietly receives it along with the reader.
                    // The exception is then rethrown, and only an IOException is absorbed by the
                    // outer catch.
                    failure = e;
                    throw e;
                } finally {
                    NetworkUtils.closeQuietly(reader, failure);
                }

            } catch (IOException e) {
                // markings that cannot be read are left out
            }
        return markings;
    }

    /**
     * Writes every mark as a row of inner key, outer key, x, y and zoom factor, which is the
     * column order loadMarkings reads back.
     */
    public final void saveMarkings(File markingsFile, HashMap<String, HashMap<String, Mark>> markings) {
        // Deleting the file first means the writer starts without rows from an earlier save.
        markingsFile.delete();

        CsvLog writer = new CsvLog(markingsFile);
        boolean hasMarks = false;


        final Iterator entries = markings.entrySet().iterator();
        while(entries.hasNext()) {

            Map.Entry<String, HashMap<String, Mark>> elem = (Map.Entry)entries.next();
            String imageName = elem.getKey();

            Iterator innerEntries = ((Map)elem.getValue()).entrySet().iterator();
            while(innerEntries.hasNext()) {
                Map.Entry innerElem = (Map.Entry)innerEntries.next();
                String gcpName = (String)innerElem.getKey();
                Mark mark = (Mark)innerElem.getValue();

                // Each float is written with String.valueOf, whose text parseFloat reads back to
                // the same float value.
                writer.writeRow(new String[]{gcpName, imageName, String.valueOf(mark.position.x), String.valueOf(mark.position.y), String.valueOf(mark.zoomFactor)});

                hasMarks = true;
            }
        }

        // With no rows written the file is deleted again, so an empty marking set leaves no file
        // behind, nor the GCPs folder the writer made for it (a folder that holds more stays).
        if(!hasMarks) markingsFile.delete();
        if(!hasMarks) markingsFile.getParentFile().delete();
    }





    /**
     * Holds a mark's position in image pixels and the zoom factor stored with it.
     */
    public static final class Mark {
        public Vector2f position;
        public final float zoomFactor;

        public Mark(Vector2f position, float zoomFactor) {
            this.position = position;
            this.zoomFactor = zoomFactor;
        }

        /**
         * Maps the stored image-pixel position to integer view coordinates for an icon of the
         * given size. It scales into the view with the orientation applied, transforms the result
         * through the matrix, then shifts by half the icon so the icon is centred on the mark.
         */
        public final int[] toPixelPosition(Matrix matrix, int orientation, Rect imageRect, Rect viewDimensions, int iconDimensions) {
            Preconditions2.checkNotNullParameter(imageRect, "imageRect");
            float[] pixelPositionArray = new float[]{this.position.x, this.position.y};

            float scaleX;
            float scaleY;
            boolean rotated = false;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270)
                rotated = true;
            // For 90 or 270 degree rotation the axes swap. At 90 degrees view x runs from the image
            // height minus stored y, and view y from stored x; at 270 degrees view x runs from
            // stored y, and view y from the image width minus stored x. With a 4000x3000 rect, a
            // 600x800 view and a mark at (2000, 1500), x = 1500 / 5 = 300 and y = 2000 / 5 = 400.
            if (rotated) {

                boolean quarterTurn = orientation == ExifInterface.ORIENTATION_ROTATE_90;
                scaleX = quarterTurn ? (float)imageRect.height() - pixelPositionArray[1] : pixelPositionArray[1];
                scaleY = quarterTurn ? this.position.x : (float)imageRect.width() - this.position.x;

                scaleX /= (float)imageRect.height()/viewDimensions.width();
                scaleY /= (float)imageRect.width() / viewDimensions.height();
            }else {

                // Without rotation, each axis is divided by image size over view size. For
                // example, a 4000x3000 rect in an 800x600 view divides by 5, turning (2000, 1500)
                // into (400, 300).
                scaleX = pixelPositionArray[0];
                scaleY = pixelPositionArray[1];

                scaleX /= (float)imageRect.width()/viewDimensions.width();
                scaleY /= (float)imageRect.height()/viewDimensions.height();
            }
            pixelPositionArray[0] = scaleX;
            pixelPositionArray[1] = scaleY;

            // mapPoints transforms the array in place, so the shift below works on the matrix's
            // output coordinates.
            matrix.mapPoints(pixelPositionArray);
            // iconDimensions / 2 is integer division, so a 25-pixel icon shifts by 12; the int
            // casts below truncate toward zero.
            pixelPositionArray[0] = pixelPositionArray[0] - (float)(iconDimensions / 2);
            pixelPositionArray[1] = pixelPositionArray[1] - (float)(iconDimensions / 2);

            return new int[]{(int)pixelPositionArray[0], (int)pixelPositionArray[1]};
        }

        /**
         * Float.compare makes NaN zoom factors equal and makes 0.0 differ from -0.0, which matches
         * Float.hashCode below.
         */
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof Mark)) {
                return false;
            } else {
                Mark mark = (Mark)other;
                if (!Preconditions2.areEqual(this.position, mark.position)) {
                    return false;
                } else {
                    return Float.compare(this.zoomFactor, mark.zoomFactor) == 0;
                }
            }
        }

        /**
         * position is not final, and changing it alters the hash, so change it only while the Mark
         * is not a key in a hash-based collection.
         */
        public int hashCode() {
            int result = this.position.hashCode();
            result = result * 31 + Float.hashCode(this.zoomFactor);
            return result;
        }

        public String toString() {
            return new StringBuilder("Mark(position=").append(this.position).append(", zoomFactor=")
                    .append(this.zoomFactor).append(')').toString();
        }
    }


    /**
     * Bundles an image file with its rect and orientation value, compared by value across all
     * three fields.
     */
    public static final class RenteLixImageData {
        public final File file;
        public final Rect rect;
        public final int orientation;

        public RenteLixImageData(File file, Rect rect, int orientation) {
            this.file = file;
            this.rect = rect;
            this.orientation = orientation;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof RenteLixImageData)) {
                return false;
            } else {
                RenteLixImageData data = (RenteLixImageData)other;
                if (!Preconditions2.areEqual(this.file, data.file)) {
                    return false;
                } else if (!Preconditions2.areEqual(this.rect, data.rect)) {
                    return false;
                } else {
                    return this.orientation == data.orientation;
                }
            }
        }

        /**
         * Combines the three field hashes with the multiply-by-31 scheme, using the same fields as
         * equals so that equal objects hash alike.
         */
        public int hashCode() {
            int result = this.file.hashCode();
            result = result * 31 + this.rect.hashCode();
            result = result * 31 + Integer.hashCode(this.orientation);
            return result;
        }

        public String toString() {
            return new StringBuilder("RenteLixImageData(file=").append(this.file)
                    .append(", rect=").append(this.rect).append(", orientation=").append(this.orientation).append(')').toString();
        }
    }
}
