package app.scene;

import android.graphics.Color;

import app.overlay.ShaderProgram;
import app.overlay.Texture;

/** How a node's mesh is drawn: its shader, an optional texture and an optional flat color. */
public class ShaderMaterial {

    public ShaderProgram shaderProgram;
    public Texture texture;
    public Color color;

    public ShaderMaterial(ShaderProgram shaderProgram, Texture texture, Color color) {
        this.shaderProgram = shaderProgram;
        this.texture = texture;
        this.color = color;
    }

    public ShaderMaterial(ShaderProgram shaderProgram, Texture texture) {
        this(shaderProgram, texture, null);
    }

    public ShaderMaterial(ShaderProgram shaderProgram) {
        this(shaderProgram, null, null);
    }

    /** Pushes the current color to the shader's color uniform (drawing also sets it per frame). */
    public void refresh() {
        if (shaderProgram != null && color != null) {
            shaderProgram.setVec4(SceneNode.COLOR_UNIFORM, new float[]{color.red(), color.green(), color.blue(), color.alpha()});
        }
    }
}
