#version 300 es
// Full-screen quad. Both attributes are 3D coordinates from the AR frame: the third component
// of the position is its w, and that of the texture coordinates divides them (in the fragment
// shader), which undoes the stabilisation's perspective shift.

layout(location = 0) in vec3 a_Position;
layout(location = 1) in vec3 a_CameraTexCoord;

out vec3 v_CameraTexCoord;

void main() {
    gl_Position = vec4(a_Position.xy, 0.0, a_Position.z);
    v_CameraTexCoord = a_CameraTexCoord;
}
