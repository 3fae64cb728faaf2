/*
 * Edge treatment that only holds five public float geometry fields and adds no methods of its own.
 */
package app.bottombar;

/** Shape treatment holding float geometry values. */
public class ShapeState
        extends com.google.android.material.shape.EdgeTreatment
        implements Cloneable {

    public float horizontalOffset;
    public float cornerRadius;
    public float fabCradle;
    public float fabVerticalOffset;
    public float fabMargin;
}
