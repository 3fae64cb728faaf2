#version 300 es
// Full-screen quad, with the same 3D coordinates as background_show_camera.vert.

layout(location = 0) in vec3 a_Position;
layout(location = 1) in vec3 a_CameraTexCoord;

out vec3 v_CameraTexCoord;

void main() {
    gl_Position = vec4(a_Position.xy, 0.0, a_Position.z);
    v_CameraTexCoord = a_CameraTexCoord;
}
