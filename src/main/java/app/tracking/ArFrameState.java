package app.tracking;

import matrix4.Matrix4;

import lighting.LightEstimate;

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
        LightEstimate lightEstimate = camera.toMatrix3();
        focalX = camera.getM30();
        focalY = camera.getM31();
        principalX = camera.getM32();

        red = (Float) lightEstimate.red;
        green = (Float) lightEstimate.green;
        blue = (Float) lightEstimate.blue;
        intensity = (Float) lightEstimate.intensity;
    }
}
