package app.lists;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.gardelio.opengl.minimap.MiniMap;
import com.gardelio.opengl.minimap.MiniMapRenderer;

import app.capture.CamerasData;
import app.dialog2.CreditsDialog;
import app.dialogs.CrsSearchDialog;
import app.dialogs.ProjectBottomSheet;
import app.gcp3.CoordinateSystemListAdapter;
import app.misc.TaskRunnable;
import app.renderer.CamerasSquareNode;
import app.ui.actions.UploadDialog;
import app.ui.dispatch.ReportDialog;
import app.uploaddialog.CreditsBalanceDialogData;
import matrix4.Matrix4;
import projection.Projection;
import report.ReportCurrentState;
import uploadscreen.UploadViewModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Locale;

import app.storage2.ProjectFiles;

/**
 * Runs the update chosen by kind, casting target and argument to the types that kind expects. A
 * mismatched pair fails with ClassCastException.
 */
public final class ListUpdater implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ListUpdater(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 2: {
                // Runs on the minimap's render thread: every captured camera is written into the
                // cameras node, normalized the same way as the report cameras.
                // MinimapUpdater hands the cameras as target and the minimap view as argument.
                CamerasData camerasData = (CamerasData) target;
                MiniMap miniMap = (MiniMap) argument;
                MiniMapRenderer renderer = miniMap.renderer;
                if (renderer == null || renderer.camerasNode == null) {
                    return;
                }
                CamerasSquareNode camerasNode = renderer.camerasNode;
                int[] imageSize = {camerasData.size.get(0), camerasData.size.get(1)};
                for (int i = 0; i < camerasData.transform.size(); i++) {
                    Matrix4 matrix = camerasData.transform.get(i).updatedTransform;
                    Object intrinsics = camerasData.intrinsics.get(i);
                    Projection adjusted = Projection.normalized(Projection.converted((Projection) intrinsics, null, 1), null, 1);
                    camerasNode.writeVertices(matrix, adjusted, new int[]{imageSize[0], imageSize[1]});
                }
                return;
            }
            case 3: {
                // Runs on a background thread: the point cloud binary (x, y, z, r, g, b floats per
                // point) is written out as an ASCII PLY file, which is then shared from the UI
                // thread.
                ProjectBottomSheet sheet = (ProjectBottomSheet) target;
                File plyFile = (File) argument;
                File binFile = ProjectFiles.getPointCloudBin(sheet.context, sheet.projectId);
                try {
                    writePly(binFile, plyFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    plyFile.delete();
                }
                ((Activity) sheet.context).runOnUiThread(() -> {
                    if (sheet.busyDialog != null) {
                        sheet.busyDialog.dismiss();
                    }
                    sheet.sharePlyFile();
                });
                return;
            }
            case 4: {
                // Shows the filtered CRS entries and lets the user search again.
                CrsSearchDialog dialog = (CrsSearchDialog) target;
                ArrayList list = (ArrayList) argument;
                dialog.searchInput.setEnabled(true);
                CoordinateSystemListAdapter adapter = new CoordinateSystemListAdapter(dialog.activity, dialog);
                adapter.crsList = list;
                adapter.typeListener = null;
                adapter.crsListener = dialog.selectionListener;
                dialog.listAdapter = adapter;
                dialog.recyclerView.setLayoutManager(new LinearLayoutManager(dialog.activity));
                dialog.recyclerView.setAdapter(adapter);
                return;
            }
            case 5: {
                ReportDialog dialog = (ReportDialog) target;
                ReportCurrentState state = (ReportCurrentState) argument;
                dialog.gcpTagView.setText(dialog.getContext().getString(state.tagTextId));
                dialog.gcpTagView.setColor(dialog.getContext().getColor(state.tagColorId));
                dialog.imagesCountText.setText(String.valueOf(state.imagesNumber));
                // Name, toggles, panels and accuracy text are drawn as for every later state
                // change.
                new TaskRunnable(dialog, state, 6).run();
                return;
            }
            default: {
                // Shows the credits dialog for the balance the upload reported.
                UploadDialog dialog = (UploadDialog) target;
                CreditsBalanceDialogData data = (CreditsBalanceDialogData) argument;
                if (dialog.progressDialog != null) {
                    dialog.progressDialog.dismiss();
                }
                dialog.progressDialog = new CreditsDialog(dialog.activity, data);
                // "Upload anyway" goes on with the upload despite the shortfall.
                dialog.progressDialog.listener = () -> dialog.viewModel.onUploadAction(UploadViewModel.UploadAction.CREDITS_NOT_ENOUGH_UPLOAD_ANYWAY);
                dialog.progressDialog.show();
                return;
            }
        }
    }

    /**
     * Reads native-order floats, six per point, and writes one "x y z r g b" line per point.
     */
    public static void writePly(File binFile, File plyFile) throws IOException {
        FloatBuffer floats;
        try (FileInputStream in = new FileInputStream(binFile); FileChannel channel = in.getChannel()) {
            ByteBuffer bytes = ByteBuffer.allocateDirect((int) channel.size()).order(ByteOrder.nativeOrder());
            while (bytes.hasRemaining() && channel.read(bytes) >= 0) {
            }
            bytes.flip();
            floats = bytes.asFloatBuffer();
        }
        int pointCount = floats.remaining() / 6;
        File parent = plyFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(plyFile))) {
            writer.write("ply\nformat ascii 1.0\n");
            writer.write("element vertex " + pointCount + "\n");
            writer.write("property float x\nproperty float y\nproperty float z\n");
            writer.write("property float red\nproperty float green\nproperty float blue\n");
            writer.write("end_header\n");
            for (int i = 0; i < pointCount; i++) {
                int index = i * 6;
                writer.write(String.format(Locale.US, "%f %f %f %f %f %f\n",
                        floats.get(index), floats.get(index + 1), floats.get(index + 2),
                        floats.get(index + 3), floats.get(index + 4), floats.get(index + 5)));
            }
        }
    }
}
