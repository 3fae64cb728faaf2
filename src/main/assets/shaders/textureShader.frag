#version 300 es
// The texture u_Texture at the interpolated coordinates.
precision mediump float;

uniform sampler2D u_Texture;

in vec2 v_TexCoord;

out vec4 o_FragColor;

void main() {
    o_FragColor = texture(u_Texture, v_TexCoord);
}
