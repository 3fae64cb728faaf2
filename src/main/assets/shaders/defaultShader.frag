#version 300 es
// One flat colour: the material's u_Color.
precision mediump float;

uniform vec4 u_Color;

out vec4 o_FragColor;

void main() {
    o_FragColor = u_Color;
}
