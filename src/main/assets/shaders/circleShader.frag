#version 300 es
// Round points: circlePointColor inside the circle that fits the point, nothing outside it.
precision mediump float;

uniform vec4 circlePointColor;

out vec4 o_FragColor;

void main() {
    vec2 fromCenter = gl_PointCoord - vec2(0.5);
    if (dot(fromCenter, fromCenter) > 0.25) {
        discard;
    }
    o_FragColor = circlePointColor;
}
