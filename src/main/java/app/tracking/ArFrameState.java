package app.tracking;

import matrix4.Matrix4;

import app.vector.Vec4;

public class ArFrameState {

    public Matrix4 camera;
    public float positionZ;
    public float positionX;
    public float positionY;
    public float rotationW;
    public float rotationX;
    public float rotationY;
    public float rotationZ;

    /**
     * Unboxing the rotation components throws NullPointerException if any of them is null.
     */
    public ArFrameState(Matrix4 camera) {
        this.camera = camera;
        // The rotation quaternion (x, y, z, w); ArCoreSessionManager builds anchor poses from it.
        // Matrix4 keeps the rotation transposed, so it is transposed back first.
        Vec4 rotation = camera.transpose().toMatrix3().toQuaternion();
        positionX = camera.getM30();
        positionY = camera.getM31();
        positionZ = camera.getM32();

        rotationX = rotation.x;
        rotationY = rotation.y;
        rotationZ = rotation.z;
        rotationW = rotation.w;
    }
}
