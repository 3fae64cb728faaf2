#version 300 es
// Position (attribute 0) times the model-view-projection matrix; points get pointSize pixels.

uniform mat4 u_ModelViewProjection;
uniform float pointSize;

layout(location = 0) in vec3 a_Position;

void main() {
    gl_Position = u_ModelViewProjection * vec4(a_Position, 1.0);
    gl_PointSize = pointSize;
}
