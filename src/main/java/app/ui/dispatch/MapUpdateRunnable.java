/*
 * Runs one of three view updates, chosen by kind. Kind 0 draws every camera of a report onto the
 * report dialog's minimap, kind 1 sets the upload dialog's credits icon from a flag, and any other
 * value writes the camera of a single tracking frame into a camera node. target and data are cast
 * to the types that branch expects. No thread switching happens here, so whoever posts the
 * runnable decides where it runs.
 */
package app.ui.dispatch;

import com.gardelio.R;
import com.gardelio.opengl.minimap.MiniMap;
import com.gardelio.opengl.minimap.MiniMapRenderer;

import matrix4.Matrix4;
import projection.Projection;
import app.renderer.CamerasSquareNode;
import app.tracking.TrackingFrame;
import app.ui.actions.UploadDialog;
import util.CoordinateUtils;
import report.ReportCamerasData;

import java.util.Objects;

public final class MapUpdateRunnable implements Runnable {
    /**
     * 0 for report cameras, 1 for the credits icon, anything else for a tracking frame.
     */
    public final int kind;
    public final Object target;
    /**
     * Payload for the branch: report camera data, a Boolean, or a tracking frame.
     */
    public final Object data;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ReportDialog reportDialog = (ReportDialog) target;
                ReportCamerasData reportCamerasData = (ReportCamerasData) data;
                MiniMap miniMap = reportDialog.miniMap;
                Objects.requireNonNull(miniMap);
                // Both lists are indexed by i, so cameraIntrinsicMatrixMatrices must hold at least as
                // many entries as cameraTransformMatrices.
                for (int i = 0; i < reportCamerasData.cameraTransformMatrices.size(); i++) {
                    Matrix4 matrix = reportCamerasData.cameraTransformMatrices.get(i).updatedTransform;
                    Projection projection = reportCamerasData.cameraIntrinsicMatrixMatrices.get(i);
                    Objects.requireNonNull(projection);
                    // The intrinsics are converted and then normalized with the same arguments the
                    // tracking-frame branch uses for its own projection.
                    Projection adjusted = Projection.normalized(Projection.converted(projection, null, 1), null, 1);
                    // A fresh array holding the first two image-size values is made for each
                    // camera, so each write gets its own array.
                    int[] imageSize = {reportCamerasData.imagesSize[0], reportCamerasData.imagesSize[1]};
                    MiniMapRenderer renderer = miniMap.renderer;
                    // Renderer and node are checked on every pass; if either is null that camera
                    // is skipped, but the loop still visits every index.
                    if (renderer != null) {
                        CamerasSquareNode camerasNode = renderer.camerasNode;
                        if (camerasNode != null) {
                            camerasNode.writeVertices(matrix, adjusted, imageSize);
                        }
                    }
                }
                return;
            case 1:
                UploadDialog uploadDialog = (UploadDialog) target;
                Boolean bool = (Boolean) data;
                Objects.requireNonNull(uploadDialog);
                // false selects the credits-balance icon and true the orange warning background; a
                // null Boolean would throw on unboxing.
                uploadDialog.creditsIcon.setBackgroundResource(!bool.booleanValue() ? R.drawable.credits_balance_icon : R.drawable.warning_orange_rectangle);
                return;
            default:
                CamerasSquareNode camerasSquareNode = (CamerasSquareNode) target;
                TrackingFrame trackingFrame = (TrackingFrame) data;
                Objects.requireNonNull(camerasSquareNode);
                // The frame supplies the pose from its AR camera, a projection built from the
                // frame and normalized as in the report branch, and the image size from its
                // trackables.
                camerasSquareNode.writeVertices(trackingFrame.arState.camera, Projection.normalized(CoordinateUtils.toProjection(trackingFrame), null, 1), trackingFrame.trackables.imageSize);
                return;
        }
    }

    /**
     * Arguments are the target, then the data, then the kind.
     */
    public MapUpdateRunnable(Object obj, Object obj2, int i) {
        this.kind = i;
        this.target = obj;
        this.data = obj2;
    }
}
