/*
 * Builds the ground control point document for a collection and writes it as pretty-printed JSON
 * to input-control-points.json in the project folder. ControlPointExporter supplies the points.
 * The marks saved by MarkingStore for that folder are attached to each point, each one tagged with
 * the camera id derived from its image's EXIF unique image ID. Gson then serializes the whole
 * document.
 */
package app.controlpoints2;

import app.bindings.ViewBindings;
import app.collection.CollectionOpfHolder;
import app.collection.PointCollectionOpfData;
import app.controlpoints.ControlPointExporter;
import app.core.BinaryImageAdapter;
import app.format.Vector2f;
import app.rentelix.MarkingStore;
import app.opf2.GroundControlPoint;
import app.opf2.Mark;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import androidx.exifinterface.media.ExifInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kotlin.io.FilesKt;
import logging.Logger2;

public class ControlPointsExporter {

    public static class ExportException extends IOException {

    }

    /**
     * Returns true only when the file was written. It returns false when there are no points or
     * when opening, writing or closing the file throws an IOException.
     */
    public boolean writeControlPoints(File projectFolder, CollectionOpfHolder collection) {
        final ControlPointExporter re = new ControlPointExporter(collection);
        final PointCollectionOpfData data = re.buildDocument();
        // A null or empty point list ends the call before any markings are loaded, so no file is
        // created or overwritten.
        if (data.gcps == null || data.gcps.length == 0) {
            return false;
        }
        final MarkingStore markingStore = new MarkingStore();
        final HashMap<String, HashMap<String, MarkingStore.Mark>> markings = markingStore.loadMarkings(projectFolder);
        for (GroundControlPoint gcp: data.gcps) {
            // The outer key is the point's recordId and the inner key is an image file name
            // relative to the project folder; a point with no entry still gets an empty marks
            // array below.
            final HashMap<String, MarkingStore.Mark> gcpMarks = markings.get(gcp.recordId);
            final ArrayList<Mark> marksList = new ArrayList<>();
            if (gcpMarks != null) {
                for (Map.Entry<String, MarkingStore.Mark> mark: gcpMarks.entrySet()) {
                    final String fileName = mark.getKey();
                    final File imageFile = FilesKt.resolve(projectFolder, fileName);
                    final MarkingStore.Mark markData = mark.getValue();
                    final Vector2f position = markData.position;
                    String uniqueImageId;
                    // A failed EXIF read counts the same as a missing unique ID, so only that mark
                    // is dropped and the export goes on.
                    try {
                        uniqueImageId = new ExifInterface(imageFile.getCanonicalPath()).getAttribute(ExifInterface.TAG_IMAGE_UNIQUE_ID);
                    } catch (IOException e) {
                        uniqueImageId = null;
                    }
                    if (uniqueImageId != null) {
                        // The image ID maps to the same camera id as in the camera list.
                        final Mark op = new Mark(ViewBindings.cameraIdOf(uniqueImageId), new Float[] { position.x, position.y }, -1.0, null);
                        marksList.add(op);
                    }
                }
            }
            final Mark[] marks = new Mark[marksList.size()];
            marksList.toArray(marks);
            // Whatever marks the point had are replaced, even by an empty array.
            gcp.marks = marks;
        }
        final File file = new File(projectFolder, "input-control-points.json");
        final GsonBuilder sb = new GsonBuilder();
        // serializeNulls makes null fields appear as JSON null instead of being left out.
        sb.setFieldNamingStrategy(BinaryImageAdapter.nameReader);
        sb.setPrettyPrinting();
        sb.serializeNulls();
        final Gson gson = sb.create();
        try {
            final FileWriter fileWriter = new FileWriter(file);
            // The writer is closed on both the success and the failure path. IOExceptions are
            // caught below, and any other throwable is rethrown after the close.
            try {
                gson.toJson(data, PointCollectionOpfData.class, fileWriter);
                fileWriter.flush();
                fileWriter.close();
            } catch (Throwable th) {
                fileWriter.close();
                throw th;
            }
            Logger2.INSTANCE.info("writeToFile: successful", new Object[0]);
            return true;
        } catch (IOException e) {
            Logger2.INSTANCE.info("writeToFile: unable to write: " + e, new Object[0]);
            return false;
        }
    }
}
