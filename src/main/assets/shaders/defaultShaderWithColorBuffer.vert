#version 300 es
// Position (attribute 0) times the model-view-projection matrix, with a colour per vertex
// (attribute 1); points get pointSize pixels.

uniform mat4 u_ModelViewProjection;
uniform float pointSize;

layout(location = 0) in vec4 a_Position;
layout(location = 1) in vec4 a_Color;

out vec4 v_Color;

void main() {
    gl_Position = u_ModelViewProjection * vec4(a_Position.xyz, 1.0);
    gl_PointSize = pointSize;
    v_Color = a_Color;
}
