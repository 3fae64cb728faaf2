/*
 * Draws map points in three colour-coded point layers, with one child node per accuracy level and
 * one direct float buffer of xyz positions per level. The constructor allocates the three buffers,
 * then builds the OPTIMAL, REDUCED and LOW children through createAccuracyNode. That method reads
 * shader assets through context, so context must be set first. Point counts per level are kept
 * alongside the buffers, and close clears and drops the buffers and resets the counts to zero.
 */
package app.renderer;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;

import app.overlay.Mesh;
import app.overlay.ShaderProgram;
import app.overlay.VertexBuffer;
import app.viewport.CatchListBuilder;

import com.gardelio.R;

import logging.Logger2;

import matrix4.Matrix4;

import app.scene.SceneNode;
import app.scene.ShaderMaterial;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Class represents {@link SceneNode node} that display the points on map
 * with the accuracy labels.
 */
public class AccuraciesNode extends SceneNode {

    /**
     * Each buffer is 48000 bytes, that is 12000 floats or 4000 points of three coordinates, in
     * native byte order.
     */
    public FloatBuffer reducedBuffer;
    public FloatBuffer lowBuffer;
    public FloatBuffer optimalBuffer;
    public Context context;
    public SceneNode optimalNode;
    public Matrix4 modelMatrix = identityMatrix();
    public SceneNode reducedNode;
    public SceneNode lowNode;
    public int countOptimal = 0;
    public int countReduced = 0;
    public int countLow = 0;

    @Override
    public void close() {
        // super.close runs first. clear() then only resets each buffer's position and limit
        // without erasing its contents, and setting the fields to null drops the references.
        super.close();

        Logger2.INSTANCE.debug("gl-resources: close AccuraciesNode");
        if (reducedBuffer != null) {
            reducedBuffer.clear();
        }
        if (lowBuffer != null) {
            lowBuffer.clear();
        }
        if (optimalBuffer != null) {
            optimalBuffer.clear();
        }
        reducedBuffer = null;
        lowBuffer = null;
        optimalBuffer = null;
        countOptimal = 0;
        countReduced = 0;
        countLow = 0;
    }

    /**
     * Simple constructor
     *
     * @param context the context
     */
    public AccuraciesNode(Context context) {
        super();
        this.context = context;
        reducedBuffer = ByteBuffer.allocateDirect(48000).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Both vertex buffer entries of a level wrap the same float buffer, each with three
        // components.
        VertexBuffer reducedVertexBuffers[] = {
            new VertexBuffer(3, reducedBuffer),
            new VertexBuffer(3, reducedBuffer)};
        lowBuffer = ByteBuffer.allocateDirect(48000).order(ByteOrder.nativeOrder()).asFloatBuffer();
        VertexBuffer lowVertexBuffers[] = {
            new VertexBuffer(3, lowBuffer),
            new VertexBuffer(3, lowBuffer)};
        optimalBuffer = ByteBuffer.allocateDirect(48000).order(ByteOrder.nativeOrder()).asFloatBuffer();
        VertexBuffer optimalVertexBuffers[] = {
            new VertexBuffer(3, optimalBuffer),
            new VertexBuffer(3, optimalBuffer)};

        // Colours come from app resources; createAccuracyNode keeps their RGB and forces alpha to
        // 1.
        this.optimalNode = createAccuracyNode(
            CatchListBuilder.AccuracyLevel.OPTIMAL,
            optimalVertexBuffers,
            Color.valueOf(context.getColor(R.color.optimal_accuracy)));
        this.reducedNode = createAccuracyNode(
            CatchListBuilder.AccuracyLevel.REDUCED,
            reducedVertexBuffers,
            Color.valueOf(context.getColor(R.color.reduced_accuracy)));
        this.lowNode = createAccuracyNode(
            CatchListBuilder.AccuracyLevel.LOW,
            lowVertexBuffers,
            Color.valueOf(context.getColor(R.color.low_accuracy)));
    }

    /**
     * Build new accuracy {@link SceneNode node}
     * @param level         the accuracy level
     * @param vertexBuffers the vertex buffers with data
     * @param color         the color to apply on the items
     * @return created new {@link SceneNode node}
     */
    public final SceneNode createAccuracyNode(
        CatchListBuilder.AccuracyLevel level,
        VertexBuffer vertexBuffers[],
        Color color) {
        SceneNode child = new SceneNode();
        AssetManager assets = context.getAssets();
        float pointSize;
        float[] pointColor = new float[]{
                color.red(),
                color.green(),
                color.blue(),
                1.f};
        // Lower accuracy draws larger points: OPTIMAL at 10, REDUCED at 20, and LOW or any other
        // level at 30.
        switch (level) {
            case OPTIMAL:
                pointSize = 10.f;
                break;
            case REDUCED:
                pointSize = 20.f;
                break;
            default:
                pointSize = 30.f;
                break;
        }

        // If the shader assets cannot be read, the error is logged and the child is still added
        // with a null material.
        ShaderMaterial shaderMaterial = null;
        try {
            ShaderProgram program = ShaderProgram.fromAssets(
                assets,
                "shaders/circleShader.vert",
                "shaders/circleShader.frag",
                null);
            program.setFloat("circlePointSize", pointSize);
            program.setVector("circlePointColor", pointColor);
            program.setBlend(
                ShaderProgram.BlendFactor.SRC_ALPHA,
                ShaderProgram.BlendFactor.ONE_MINUS_SRC_ALPHA);
            // Depth test and depth writes are turned off in the program, so these points are
            // blended over the scene with alpha rather than sorted by depth.
            program.depthTest = false;
            program.depthWrite = false;
            shaderMaterial = new ShaderMaterial(program);
        } catch (IOException e) {
            Logger2.INSTANCE.error(e);
        }
        child.material = shaderMaterial;
        children.add(child);

        // null is passed where CamerasSquareNode passes its IndexBuffer.
        child.mesh = new Mesh(
            Mesh.PrimitiveType.POINTS,
            null,
            vertexBuffers);
        return child;
    }
}
