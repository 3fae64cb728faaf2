#version 300 es
// Maps the single-channel image u_CameraDepthTexture (0..1 in its red channel) to a colour
// along the palette u_ColorMap, read left (0) to right (1) along its middle row.
precision mediump float;

uniform sampler2D u_CameraDepthTexture;
uniform sampler2D u_ColorMap;

in vec3 v_CameraTexCoord;

out vec4 o_FragColor;

void main() {
    float depth = texture(u_CameraDepthTexture, v_CameraTexCoord.xy / v_CameraTexCoord.z).r;
    o_FragColor = vec4(texture(u_ColorMap, vec2(clamp(depth, 0.0, 1.0), 0.5)).rgb, 1.0);
}
