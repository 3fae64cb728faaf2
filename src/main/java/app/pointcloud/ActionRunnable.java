/*
 * Runs one of several actions on a target object with one argument, choosing the branch by kind
 * and casting target and argument to the types that branch expects, so a kind that doesn't match
 * the objects fails with ClassCastException. Kind 1 rebuilds a column of fading status messages, 2
 * queues a main-thread task and starts a MultiActionTask thread, 3 closes upload dialogs, and 4
 * writes the captured point cloud as a raw interleaved float file plus a glTF descriptor. Every
 * other kind sets a unit label. The fields are final and run keeps no state between calls, so one
 * instance can be posted to a handler or handed to a thread.
 */
package app.pointcloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui.actions.UploadDialog;

import app.background.MultiActionTask;

import app.callbacks.ActivityDelayedTask;

import checks.Preconditions2;

import cloud.CloudSummary;

import com.gardelio.activities.MainActivity;
import com.gardelio.location.LocationSources;
import com.gardelio.views.OutputCrsTabsForGcpImport;

import app.ui.dispatch.ReportViewModel;


import app.gcp4.GcpFiles;

import app.geo.AxisUnit;

import app.geometry.FloatVector3;


import logging.Logger2;

import logging.Logger;

import capture.processing.ProcessingTask;
import capture.processing.ProjectSaveTask;

import app.renderer.PointCloudNode;

import report.ReportData;

import ixtanix.BusyDialog;

import app.storage2.ProjectFiles;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run; any value other than 1 to 4 goes to the default branch.
     */
    public final int kind;
    /**
     * Object the action works on; its runtime type must be the one the branch chosen by kind casts
     * it to.
     */
    public final Object target;
    /**
     * Extra input for the branch, cast the same way as target: messages, report data, a success
     * flag, a progress listener or an axis unit.
     */
    public final Object argument;

    public ActionRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                MainActivity activity = (MainActivity) target;
                String[] messages = (String[]) argument;

                // 8 dp is converted to pixels for this screen.
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0f, activity.getResources()
                        .getDisplayMetrics());
                // Old messages are removed first, so each call replaces the column instead of
                // appending, and an empty array leaves it empty.
                activity.trackingStateLayout.removeAllViewsInLayout();

                // Each following message is drawn more transparent than the previous one
                float alpha = 1.0f;
                for (String message : messages) {
                    BusyDialog dialog = new BusyDialog(activity);
                    dialog.getMessageTextView().setText(message);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The same margin goes on all four sides; at a density of 2.0 the 8 dp becomes
                    // 16 px.
                    params.topMargin = margin;
                    params.bottomMargin = margin;
                    params.leftMargin = margin;
                    params.rightMargin = margin;
                    activity.trackingStateLayout.addView(dialog, params);
                    dialog.setAlpha(alpha);
                    // Alphas run 1.0, 0.8, 0.6, 0.4 and 0.2 for the first five messages; the sixth
                    // gets about 0, so it is effectively invisible, and later ones get values
                    // below 0.
                    alpha -= 0.2f;
                }

                return;
            }
            case 2: {
                ReportViewModel viewModel = (ReportViewModel) target;
                // Only the GPS position source is taken from the report data; it is handed to the
                // background task.
                LocationSources.PositionSource source = ((ReportData) argument).savingParameters.gpsType;

                // This only queues the task; it runs later on the main thread, so it may run
                // before or after the thread below starts its work.
                new Handler(Looper.getMainLooper()).post(new ActivityDelayedTask(viewModel, 4));

                MultiActionTask task = new MultiActionTask(viewModel, source, 3);
                // A new thread per call; nothing here keeps a reference to it or waits for it to
                // finish.
                new Thread(task).start();
                return;
            }
            case 3: {
                UploadDialog dialog = (UploadDialog) target;
                Boolean success = (Boolean) argument;
                dialog.dismissDialogs(success);
                return;
            }
            case 4: {
                ProcessingTask task = (ProcessingTask) target;
                ProjectSaveTask.ProgressListener listener = (ProjectSaveTask.ProgressListener) argument;

                // Progress is reported as complete before any file is written, so the listener
                // sees 100 even if the writes below fail.
                listener.onProgress(true, 100);

                Context context = task.context.getApplicationContext();
                String label = task.projectName;
                Float originX = 0.0f;
                Float originY = 0.0f;
                Float originZ = 0.0f;

                Preconditions2.checkNotNull(originX, "_x");
                Preconditions2.checkNotNull(originY, "_y");
                Preconditions2.checkNotNull(originZ, "_z");

                File pointCloudBin = ProjectFiles.getPointCloudBin(context, label);
                PointCloudNode handler = task.pointCloudNode;
                FloatBuffer positionBuffer = handler.positionBuffer;
                FloatBuffer colorBuffer = handler.colorBuffer;
                int pointCount;

                // With depth support every point in the node is exported; otherwise only the
                // cached count is, and the loop below reads that many points from the same two
                // buffers.
                if (task.depthSupported) {
                    pointCount = handler.getPointCount();
                } else {
                    pointCount = handler.getCacheSize();
                }

                CloudSummary summary;

                try {
                    // mkdirs is what lets the stream open when the project folder is new; without
                    // the parent folders the FileOutputStream constructor throws.
                    if (!pointCloudBin.exists()) {
                        pointCloudBin.getParentFile()
                                .mkdirs();
                        pointCloudBin.createNewFile();
                    }

                    FileOutputStream fileOutputStream = new FileOutputStream(pointCloudBin);
                    try {
                    FileChannel channel = fileOutputStream.getChannel();

                    // Both source buffers hold four floats per point, so two points give
                    // componentCount 8; each buffer needs a capacity of at least pointCount * 4
                    // floats, or limit throws IllegalArgumentException.
                    int componentCount = pointCount * 4;
                    ((Buffer) positionBuffer).limit(componentCount);
                    ((Buffer) colorBuffer).limit(componentCount);

                    // The size is in bytes: componentCount * 6 equals pointCount * 24, room for
                    // six 4-byte floats per point, so two points give 48 bytes.
                    FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(componentCount * 6)
                            .order(ByteOrder.nativeOrder())
                            .asFloatBuffer();
                    // Both stay null when pointCount is 0; the bin file is then written empty and
                    // the glTF step below is skipped.
                    FloatVector3 min = null;
                    FloatVector3 max = null;
                    int index = 0;

                    // Interleave position (x, -z, y) and color per point while tracking the bounding box
                    for (int i = 0; i <= componentCount - 4; i += 4, index += 6) {
                        // Only the first three of each point's four position floats are read; the
                        // stored y is the negated source z and the stored z is the source y, so a
                        // source point (1, 2, 3) becomes (1, -3, 2).
                        float x = positionBuffer.get(i);
                        float y = -positionBuffer.get(i + 2);
                        float z = positionBuffer.get(i + 1);
                        // Color is read at the same offsets as position, so the fourth color float
                        // of each point is dropped.
                        float r = colorBuffer.get(i);
                        float g = colorBuffer.get(i + 1);
                        float b = colorBuffer.get(i + 2);

                        vertexBuffer.put(index, x);
                        vertexBuffer.put(index + 1, y);
                        vertexBuffer.put(index + 2, z);
                        vertexBuffer.put(index + 3, r);
                        vertexBuffer.put(index + 4, g);
                        vertexBuffer.put(index + 5, b);

                        // The first point seeds both corners with separate objects, because min
                        // and max are then updated in place field by field.
                        if (min == null) {
                            min = new FloatVector3(x, y, z);
                            max = new FloatVector3(x, y, z);
                        } else {
                            min.x = Math.min(min.x, x);
                            min.y = Math.min(min.y, y);
                            min.z = Math.min(min.z, z);
                            max.x = Math.max(max.x, x);
                            max.y = Math.max(max.y, y);
                            max.z = Math.max(max.z, z);
                        }
                    }

                    ((Buffer) vertexBuffer).limit(pointCount * 6);
                    byte[] bytes = new byte[componentCount * 6];
                    // vertexBuffer was filled only with absolute puts, so its position is still 0
                    // and this bulk put copies exactly pointCount * 6 floats, in native byte
                    // order, into the array.
                    ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).asFloatBuffer().put(vertexBuffer);

                    // The file gets only the interleaved floats, 24 bytes per point with no
                    // header; the byteLength values in the descriptor must equal this size.
                    channel.write(ByteBuffer.wrap(bytes));
                    channel.close();
                    fileOutputStream.close();

                    // Built only after a successful write; on IOException the summary becomes null
                    // and no descriptor is written.
                    summary = new CloudSummary(pointCount, min, max);
                    } finally {
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    Logger2.instance.error(e);
                    summary = null;
                }

                File projectDir = ProjectFiles.getProjectDir(task.context, task.projectName);
                File pointCloudGltf = new File(projectDir, "pointcloud.gltf");

                // glTF descriptor pointing at pointcloud.bin
                if (summary != null && summary.min != null && summary.max != null) {
                    try {
                        if (!pointCloudGltf.exists()) {
                            pointCloudGltf.getParentFile().mkdirs();
                            pointCloudGltf.createNewFile();
                        }

                        JSONObject gltf = new JSONObject();
                        JSONObject asset = new JSONObject();
                        JSONArray scenes = new JSONArray();
                        JSONObject scene = new JSONObject();
                        JSONArray sceneNodes = new JSONArray();
                        JSONArray nodes = new JSONArray();
                        JSONObject node = new JSONObject();
                        JSONArray meshes = new JSONArray();
                        JSONObject mesh = new JSONObject();
                        JSONArray primitives = new JSONArray();
                        JSONObject primitive = new JSONObject();
                        JSONObject attributes = new JSONObject();
                        JSONArray accessors = new JSONArray();
                        JSONObject position = new JSONObject();
                        JSONObject color = new JSONObject();
                        JSONArray posMin = new JSONArray();
                        JSONArray posMax = new JSONArray();
                        JSONArray bufferViews = new JSONArray();
                        JSONObject bufferView = new JSONObject();
                        JSONArray buffers = new JSONArray();
                        JSONObject buffer = new JSONObject();

                        asset.put("version", "2.0");
                        asset.put("generator", "SurveyCapture 1.27.3 (1517)");
                        gltf.put("asset", asset);

                        // Scene 0, node 0 and mesh 0 are indexes into the one-element arrays built
                        // here, so they must be kept in step if entries are added.
                        gltf.put("scene", 0);

                        scene.put("name", "Scene");
                        sceneNodes.put(0);
                        scene.put("nodes", sceneNodes);
                        scenes.put(scene);
                        gltf.put("scenes", scenes);

                        node.put("name", "pointcloud.gltf");
                        node.put("mesh", 0);
                        nodes.put(node);
                        gltf.put("nodes", nodes);

                        mesh.put("name", "pointcloud.gltf");

                        primitive.put("mode", 0);
                        // Attribute values are accessor indexes: POSITION is 0 and COLOR_0 is 1
                        // because the position accessor is appended before the color accessor
                        // below.
                        attributes.put("COLOR_0", 1);
                        attributes.put("POSITION", 0);
                        primitive.put("attributes", attributes);
                        primitives.put(primitive);
                        mesh.put("primitives", primitives);
                        meshes.put(mesh);
                        gltf.put("meshes", meshes);

                        position.put("byteOffset", 0);
                        position.put("componentType", 5126);
                        // The bounds come from the box tracked while writing, so they are in the
                        // stored (x, -z, y) axes, not the source axes.
                        posMin.put(summary.min.x);
                        posMin.put(summary.min.y);
                        posMin.put(summary.min.z);
                        position.put("min", posMin);
                        position.put("bufferView", 0);
                        position.put("count", summary.count);
                        posMax.put(summary.max.x);
                        posMax.put(summary.max.y);
                        posMax.put(summary.max.z);
                        position.put("max", posMax);
                        position.put("type", "VEC3");

                        color.put("bufferView", 0);
                        color.put("count", summary.count);
                        // Both accessors share buffer view 0: position starts at byte 0 of each
                        // 24-byte record and color at byte 12, right after the three 4-byte
                        // position floats.
                        color.put("byteOffset", 12);
                        color.put("type", "VEC3");
                        color.put("componentType", 5126);
                        accessors.put(position);
                        accessors.put(color);
                        gltf.put("accessors", accessors);

                        bufferView.put("target", 34962);
                        bufferView.put("buffer", 0);
                        bufferView.put("byteOffset", 0);
                        // Matches the bytes written to the bin file, 24 per point; two points give
                        // 48.
                        bufferView.put("byteLength", summary.count * 24);
                        bufferView.put("byteStride", 24);
                        bufferViews.put(bufferView);
                        gltf.put("bufferViews", bufferViews);

                        buffer.put("byteLength", summary.count * 24);
                        // A relative uri, which glTF resolves against the folder holding the
                        // descriptor.
                        buffer.put("uri", "pointcloud.bin");
                        buffers.put(buffer);
                        gltf.put("buffers", buffers);

                        FileOutputStream gltfStream = new FileOutputStream(pointCloudGltf.toString());
                        try {
                            // Written with an indent of four spaces; a failure here is logged and
                            // can leave an empty or partly written descriptor behind.
                            gltfStream.write(gltf.toString(4).getBytes());
                            gltfStream.flush();
                        } finally {
                            gltfStream.close();
                        }
                    } catch (JSONException | IOException e) {
                        Logger2.instance.error(e);
                    }
                }
                return;
            }
            default: {
                OutputCrsTabsForGcpImport view = (OutputCrsTabsForGcpImport) target;
                AxisUnit unit = (AxisUnit) argument;

                // Reached for every kind other than 1 to 4; the label text comes from
                // GcpFiles.unitLabel for the given axis unit.
                view.unitTitle.setText(GcpFiles.unitLabel(unit, view.context));
            }
        }
    }
}
