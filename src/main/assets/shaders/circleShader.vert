#version 300 es
// Points of circlePointSize pixels at position (attribute 0) times the model-view-projection
// matrix.

uniform mat4 u_ModelViewProjection;
uniform float circlePointSize;

layout(location = 0) in vec4 a_Position;

void main() {
    gl_Position = u_ModelViewProjection * vec4(a_Position.xyz, 1.0);
    gl_PointSize = circlePointSize;
}
