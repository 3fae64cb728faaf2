package app.vertex;

import app.vector.Vec4;

/** One point of a mesh or point cloud: homogeneous position and RGBA color. */
public class Vertex {

    public Vec4 position;
    public Vec4 color;

    public Vertex(Vec4 position, Vec4 color) {
        this.position = position;
        this.color = color;
    }
}
