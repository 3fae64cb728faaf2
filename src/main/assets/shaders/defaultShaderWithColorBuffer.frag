#version 300 es
// The colour of each vertex, interpolated.
precision mediump float;

in vec4 v_Color;

out vec4 o_FragColor;

void main() {
    o_FragColor = v_Color;
}
