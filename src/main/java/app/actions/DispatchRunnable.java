/*
 * Runs one of two tasks chosen by kind, each reading its inputs from the untyped first and second
 * fields. Kind 2 drops an image-detail marker on a project fragment's map at a given position.
 * Every other kind turns a capture's depth buffer into a mesh: a vertex grid is sampled,
 * neighbouring vertices are joined into quads only where they lie close together, and the
 * surviving vertices are queued on a mesh node, which is flushed if it is idle.
 */
package app.actions;

import capture.CaptureRecord;
import checks.Preconditions2;
import com.gardelio.views.globalMaps.GlobalMap;
import com.gardelio.views.globalMaps.MapController;
import app.vector.Point3;
import app.common.MarkerType;
import app.vertex.Vertex;
import app.vertex.VertexBatch;
import mesh.VertexGrid;
import app.project3d.ProjectDetailFragment;
import app.renderer.MeshNode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Objects;

public final class DispatchRunnable implements Runnable {
    /**
     * 2 selects the map-marker task; any other value selects the mesh task.
     */
    public final int kind;
    /**
     * The meaning of first and second depends on kind: fragment and map position for 2, mesh node
     * and capture record otherwise.
     */
    public final Object first;
    public final Object second;

    public DispatchRunnable(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    // Runs one of several merged callbacks, selected by kind
    @Override
    public final void run() {
        switch (this.kind) {
            case 2:
                ProjectDetailFragment projectDetailFragment = (ProjectDetailFragment) this.first;
                MapController.MapPosition mapPosition = (MapController.MapPosition) this.second;
                Preconditions2.checkParameter(projectDetailFragment, "this$0");
                GlobalMap map = projectDetailFragment.getMap();
                // Without a map nothing is added.
                if (map != null) {
                    map.addMarker(mapPosition, "", MarkerType.IMAGE_DETAIL);
                    return;
                }
                return;
            default:
                MeshNode meshNode = (MeshNode) this.first;
                CaptureRecord captureRecord = (CaptureRecord) this.second;
                Objects.requireNonNull(meshNode);
                int stride = captureRecord.depthPixelStride;
                if (stride % 1 == 0) {
                    VertexGrid grid = new VertexGrid(captureRecord, meshNode.gridWidth, meshNode.gridHeight, meshNode.defaultMatrix);
                    // ByteBuffer.order changes the byte order of the depth buffer itself and
                    // returns it, so depth samples are read in the platform's native order.
                    ByteBuffer order = captureRecord.depthBuffer.order(ByteOrder.nativeOrder());
                    CaptureRecord record = grid.record;
                    // Integer cell size in depth pixels, splitting each axis into one more cell
                    // than the grid has; for example, depthWidth 160 with 15 columns gives 10.
                    int cellWidth = record.depthWidth / (grid.columns + 1);
                    int cellHeight = record.depthHeight / (grid.rows + 1);
                    // Both loops stop one short of columns and rows so the column + 1 and row + 1
                    // corners stay inside the grid.
                    for (int column = 0; column < grid.columns - 1; column++) {
                        for (int row = 0; row < grid.rows - 1; row++) {
                            // Without a matrix no vertex is sampled and the cell adds nothing.
                            if (grid.matrix != null) {
                                Vertex vertex = grid.getVertex(order, cellWidth, cellHeight, column, row);
                                Vertex vertex2 = grid.getVertex(order, cellWidth, cellHeight, column, row + 1);
                                Vertex vertex3 = grid.getVertex(order, cellWidth, cellHeight, column + 1, row);
                                Vertex vertex4 = grid.getVertex(order, cellWidth, cellHeight, column + 1, row + 1);
                                // A quad is kept only if each checked edge is shorter than twice the spacing divided by the row count
                                boolean connected = false;
                                // Any missing corner rejects the quad. Only three edges are
                                // tested, first to second, second to fourth and third to fourth;
                                // the first-to-third edge is not.
                                if (vertex != null && vertex2 != null && vertex3 != null && vertex4 != null) {
                                    Point3 start = vertex.position;
                                    Point3 end = vertex2.position;
                                    double dx = Math.pow(start.x.floatValue() - end.x.floatValue(), 2.0);
                                    double dxy = Math.pow(start.y.floatValue() - end.y.floatValue(), 2.0) + dx;
                                    // The threshold uses the w component of each edge's start
                                    // vertex; for example, w 1.5 with 30 rows gives 0.1, so an
                                    // edge of exactly 0.1 (0.06 across, 0.08 up) fails the strict
                                    // comparison.
                                    if ((float) Math.sqrt(Math.pow(start.z.floatValue() - end.z.floatValue(), 2.0) + dxy)
                                            < vertex.position.w.floatValue() * 2.0F / grid.rows) {
                                        Point3 start2 = vertex2.position;
                                        Point3 end2 = vertex4.position;
                                        double dx2 = Math.pow(start2.x.floatValue() - end2.x.floatValue(), 2.0);
                                        double dxy2 = Math.pow(start2.y.floatValue() - end2.y.floatValue(), 2.0) + dx2;
                                        if ((float) Math.sqrt(Math.pow(start2.z.floatValue() - end2.z.floatValue(), 2.0) + dxy2)
                                                < vertex2.position.w.floatValue() * 2.0F / grid.rows) {
                                            Point3 start3 = vertex3.position;
                                            Point3 end3 = vertex4.position;
                                            double dx3 = Math.pow(start3.x.floatValue() - end3.x.floatValue(), 2.0);
                                            double dxy3 = Math.pow(start3.y.floatValue() - end3.y.floatValue(), 2.0) + dx3;
                                            if ((float) Math.sqrt(Math.pow(start3.z.floatValue() - end3.z.floatValue(), 2.0) + dxy3)
                                                    < vertex3.position.w.floatValue() * 2.0F / grid.rows) {
                                                connected = true;
                                            }
                                        }
                                    }
                                }
                                if (connected) {
                                    // Accepted quads add their four corners in this order, so
                                    // vertices holds one group of four per accepted cell.
                                    grid.vertices.add(vertex);
                                    grid.vertices.add(vertex2);
                                    grid.vertices.add(vertex3);
                                    grid.vertices.add(vertex4);
                                }
                            }
                        }
                    }
                    ArrayList<Vertex> vertices = grid.vertices;
                    // An empty result queues nothing.
                    if (vertices.size() > 0) {
                        VertexBatch vertexBatch = new VertexBatch(vertices);
                        meshNode.pendingMeshes.add(vertexBatch);
                        // An idle node is marked busy and flushed now; when it is busy, the batch
                        // only waits in pendingMeshes.
                        if (!meshNode.busy.get()) {
                            meshNode.busy.set(true);
                            meshNode.flushPending();
                            return;
                        }
                        return;
                    }
                }
                return;
        }
    }
}
