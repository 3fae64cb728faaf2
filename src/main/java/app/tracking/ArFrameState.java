package app.tracking;

import matrix4.Matrix4;

import app.vector.Vec4;

public class ArFrameState {

    public Matrix4 camera;
    public float principalX;
    public float focalX;
    public float focalY;
    public float intensity;
    public float red;
    public float green;
    public float blue;

    /**
     * Unboxing the light components throws NullPointerException if any of them is null.
     */
    public ArFrameState(Matrix4 camera) {
        this.camera = camera;
        // The rotation quaternion (x, y, z, w); ArCoreSessionManager builds anchor poses from it.
        // Matrix4 keeps the rotation transposed, so it is transposed back first.
        Vec4 lightEstimate = camera.transpose().toMatrix3().toQuaternion();
        focalX = camera.getM30();
        focalY = camera.getM31();
        principalX = camera.getM32();

        red = lightEstimate.x;
        green = lightEstimate.y;
        blue = lightEstimate.z;
        intensity = lightEstimate.w;
    }
}
