#version 300 es
// Position (attribute 0) times the model-view-projection matrix; texture coordinates
// (attribute 1) pass through.

uniform mat4 u_ModelViewProjection;

layout(location = 0) in vec3 a_Position;
layout(location = 1) in vec2 a_TexCoord;

out vec2 v_TexCoord;

void main() {
    gl_Position = u_ModelViewProjection * vec4(a_Position, 1.0);
    v_TexCoord = a_TexCoord;
}
