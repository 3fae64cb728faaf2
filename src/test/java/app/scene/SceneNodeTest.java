/*
 * Checks that SceneNode.update hands a child the parent's transform: the parent overrides
 * createDefaultMatrix with a translation, and the child records the matrix it is drawn with.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;

import app.overlay.RenderState;
import app.tracking.TrackingFrame;

import java.nio.FloatBuffer;

import matrix4.Matrix4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scene graph that the AR view and the minimap draw. */
@RunWith(RobolectricTestRunner.class)
public class SceneNodeTest {

    @Test
    public void childrenAreDrawnInTheirParentsTransform() {
        // A parent moved by (2, 3, 4); Matrix4 rows are OpenGL columns.
        SceneNode parent = new SceneNode() {
            @Override
            public Matrix4 createDefaultMatrix() {
                return new Matrix4(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 2, 3, 4, 1);
            }
        };
        float[] childGot = new float[16];
        parent.addChild(new SceneNode() {
            @Override
            public void drawSelf(Matrix4 parentMatrix, TrackingFrame frame, RenderState renderState) {
                // writeTo fills a buffer that wraps childGot, so the 16 values land straight in
                // the array the test compares.
                parentMatrix.writeTo(FloatBuffer.wrap(childGot));
            }
        });

        // Starting from the identity Matrix4(1) means the child should receive exactly the
        // parent's translation, with (2, 3, 4) in the last four values.
        parent.update(new Matrix4(1), null, null);
        assertArrayEquals(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 2, 3, 4, 1}, childGot, 0f);
    }
}
