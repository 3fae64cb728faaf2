package app.vertex;

import java.util.ArrayList;

/** Vertices queued for a node, uploaded together on the GL thread. */
public class VertexBatch {

    public final ArrayList<Vertex> vertices;

    public VertexBatch(ArrayList<Vertex> vertices) {
        this.vertices = vertices;
    }
}
