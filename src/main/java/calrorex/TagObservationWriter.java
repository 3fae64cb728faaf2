/*
 * Turns tag detections into GCP marks. The listener built in the constructor keeps the tags whose
 * id matches the name of a GCP in gcpPoints and counts them per id in detectionCounts. When
 * imageName is set, it appends one CSV row per matched tag to the project's marks file, and in
 * both cases it then runs onFlushed. CalroRexHelper.detectTags compares detectionCounts with
 * minDetectionFrames to mark labels as selected.
 */
package calrorex;

import android.content.Context;

import app.crs.CsvLog;

import app.calrorex.CalroRexLib;

import gcp.GcpPoint;

import app.gcp4.GcpNames;

import app.storage2.ProjectFiles;

import kotlin.Unit;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TagObservationWriter {
    /**
     * Insertion order is kept, so when several GCP names match one id, the one added first wins,
     * both here and in detectTags.
     */
    public Set<GcpPoint> gcpPoints;
    /**
     * The listener increments these counts and does not reset them when a tag drops out of view.
     */
    public Map<Integer, Integer> detectionCounts;
    /**
     * detectTags compares counts with this value using >=, so a tag shows as selected from its
     * third counted call on.
     */
    public final int minDetectionFrames;
    public String imageName;
    public String projectName;
    public String label;
    public kotlin.jvm.functions.Function0<Unit> onFlushed;
    public final Context context;
    public CalroRexHelper.DetectionListener listener;

    public TagObservationWriter(Context context) {
        this.context = context;
        this.gcpPoints = new LinkedHashSet<>();
        this.detectionCounts = new LinkedHashMap<>();
        this.minDetectionFrames = 3;
        this.listener = new CalroRexHelper.DetectionListener() {
            @Override
            public void invoke(List<CalroRexLib.Tag> detections) {
                // With no detections or no GCPs, nothing is counted and onFlushed does not run.
                if (!detections.isEmpty() && !TagObservationWriter.this.gcpPoints.isEmpty()) {
                    TagObservationWriter writer = TagObservationWriter.this;
                    // Keep only the detections whose id matches a known GCP
                    ArrayList<CalroRexLib.Tag> matched = new ArrayList<>();
                    Iterator<CalroRexLib.Tag> iterator = detections.iterator();
                    while (iterator.hasNext()) {
                        CalroRexLib.Tag detection = iterator.next();
                        GcpNames.Companion gcpNames = GcpNames.Companion;
                        Set<GcpPoint> currentCollection = writer.gcpPoints;
                        boolean matches = false;
                        // Linear scan for each detection, so the cost grows with the number of
                        // detections times the number of GCPs.
                        for (GcpPoint gcpPoint : currentCollection) {
                            if (gcpNames.matchesGcpNumber(detection.id, gcpPoint.name)) {
                                matches = true;
                                break;
                            }
                        }
                        if (matches) {
                            matched.add(detection);
                        }
                    }
                    // A duplicate id within one list is counted twice.
                    for (CalroRexLib.Tag detection : matched) {
                        Integer count = writer.detectionCounts.get(detection.id);
                        writer.detectionCounts.put(detection.id, (count != null ? count.intValue() : 0) + 1);
                    }
                    String imageName = writer.imageName;
                    // Counting happens even without a project. Rows are written only when
                    // imageName is set.
                    if (imageName != null) {
                        // The file is resolved once per call, and each row opens a new CsvLog on
                        // it.
                        File file = ProjectFiles.getMarksFile(writer.context, writer.projectName);
                        for (CalroRexLib.Tag detection : matched) {
                            int id = detection.id;
                            // Repeats the name lookup to get the matching GCP name, using the same
                            // test that filled matched.
                            Iterator gcpIterator = writer.gcpPoints.iterator();
                            String gcpName;
                            while (true) {
                                if (!gcpIterator.hasNext()) {
                                    gcpName = null;
                                    break;
                                }
                                GcpPoint gcpPoint = (GcpPoint) gcpIterator.next();
                                if (GcpNames.Companion.matchesGcpNumber(id, gcpPoint.name)) {
                                    gcpName = gcpPoint.name;
                                    break;
                                }
                            }
                            if (gcpName != null) {
                                // Row fields: image name, GCP name, the x and y of the tag center
                                // as strings, and the constant 1.0.
                                new CsvLog(file)
                                        .writeRow(new String[]{imageName, gcpName, String.valueOf(detection.center.x),
                                        String.valueOf(detection.center.y), "1.0"});
                            }
                        }
                    }
                    // Runs after counting, and after writing when a project is set. It also runs
                    // when imageName is null.
                    kotlin.jvm.functions.Function0<Unit> onFlushed = TagObservationWriter.this.onFlushed;
                    if (onFlushed != null) {
                        onFlushed.invoke();
                    }
                }
            }
        };
    }
}
