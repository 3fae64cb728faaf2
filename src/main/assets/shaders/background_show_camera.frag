#version 300 es
#extension GL_OES_EGL_image_external_essl3 : require
// The camera frame, an external OES texture.
precision mediump float;

uniform samplerExternalOES u_CameraColorTexture;

in vec3 v_CameraTexCoord;

out vec4 o_FragColor;

void main() {
    o_FragColor = texture(u_CameraColorTexture, v_CameraTexCoord.xy / v_CameraTexCoord.z);
}
