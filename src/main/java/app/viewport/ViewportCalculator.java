/*
 * Derives a camera placement for a report view from the photo positions in a project's capture
 * log. It takes the axis-aligned bounding box of all positions, pads its x and z extents, and
 * picks a distance that fits the limiting dimension into the viewport after margins are reserved.
 * It returns null when the log is missing or holds no photos.
 */
package app.viewport;

import android.content.Context;

import app.geometry.FloatVector3;
import app.geometry.Vector3;
import app.storage2.ProjectFiles;

import util.CoordinateUtils;

import midedex.log.SessionLog;

import java.io.File;
import java.util.ArrayList;

import report.ReportCameraPositionData;

public class ViewportCalculator {

    /**
     * tan 30° is about 0.577, so 10 becomes about 5.77.
     */
    public final float scaleByTan30(float v) {
        double angle = 30f / 180.0 * Math.PI;
        float tan = (float) Math.tan(angle);
        return tan * v;
    }

    public ReportCameraPositionData computeViewport(Context context, String projectPath, float[] viewportSize, float[] maxCube) {
        File catchLogFile = ProjectFiles.getProjectFile(context, projectPath, "catchLog.ndjson");
        if (!catchLogFile.exists()) {
            return null;
        }
        SessionLog sessionLog = new SessionLog(context, catchLogFile);
        ArrayList<SessionLog.PhotoRecord> photoRecords = sessionLog.getPhotos();

        if (photoRecords.size() == 0) {
            return null;
        }

        // The box is seeded with the first photo's position, so min and max start equal and the
        // loop only widens them.
        FloatVector3 maxCoord = CoordinateUtils.positionOf(photoRecords.get(0).takenTransform);
        FloatVector3 minCoord = new FloatVector3(maxCoord);
        for (SessionLog.PhotoRecord photo : photoRecords) {
            Vector3 photoPosition = CoordinateUtils.positionOf(photo.takenTransform);
            maxCoord.x = Float.valueOf(Math.max(((Float) photoPosition.x).floatValue(), maxCoord.x.floatValue()));
            maxCoord.y = Float.valueOf(Math.max(((Float) photoPosition.y).floatValue(), maxCoord.y.floatValue()));
            maxCoord.z = Float.valueOf(Math.max(((Float) photoPosition.z).floatValue(), maxCoord.z.floatValue()));
            minCoord.x = Float.valueOf(Math.min(((Float) photoPosition.x).floatValue(), minCoord.x.floatValue()));
            minCoord.y = Float.valueOf(Math.min(((Float) photoPosition.y).floatValue(), minCoord.y.floatValue()));
            minCoord.z = Float.valueOf(Math.min(((Float) photoPosition.z).floatValue(), minCoord.z.floatValue()));
        }

        // Extents are padded by 10% plus 1, so a single photo (extent 0) still gives 1 and an
        // extent of 10 gives 12.
        float maxNorm = (Math.abs(maxCoord.x.floatValue() - minCoord.x.floatValue()) * 1.1f) + 1f;
        float maxHeight = (Math.abs(maxCoord.z.floatValue() - minCoord.z.floatValue()) * 1.1f) + 1f;
        // maxCube is reserved as a margin on both sides of each axis.
        float availableWidth = viewportSize[0] - (maxCube[0] * 2f);
        float availableHeight = viewportSize[1] - (maxCube[1] * 2f);
        // For a 1000×500 viewport this gives 2.5, keeping the height scale proportional to a width
        // scale of 5.
        float heightScale = (viewportSize[1] * 5.0f) / viewportSize[0];
        float scaledHeight = (availableHeight / viewportSize[1]) * heightScale;
        float scaledWidth = (availableWidth / viewportSize[0]) * 5.0f;
        // When the box is relatively wider than the free area, width limits the fit, otherwise
        // height does. For a 1000×500 viewport, cube 100×50, maxNorm 12 and maxHeight 3: 4 >
        // 800/400, so distance = 0.577·2.5·12/(0.8·5) ≈ 4.33.
        float distance = (maxNorm / maxHeight) > (availableWidth / availableHeight) ? scaleByTan30(heightScale) * maxNorm / scaledWidth : scaleByTan30(heightScale) * maxHeight / scaledHeight;
        // Center is the midpoint of the bounding box.
        FloatVector3 center = minCoord.plus(maxCoord.minus(minCoord).div(2f));
        // Distance is never smaller than the highest photo y value.
        return new ReportCameraPositionData(center, Math.max(distance, maxCoord.y.floatValue()));
    }
}
