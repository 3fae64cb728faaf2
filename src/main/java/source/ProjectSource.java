package source;

/**
 * A project whose control points ControlPointExporter can be built from (its second constructor).
 * No caller reads anything from it yet.
 */
public interface ProjectSource {
}
