/*
 * Marks whether a coordinate reference system is the input or the output one.
 */
package app.dialog2;

public enum CrsType {
    INPUT_CRS,
    OUTPUT_CRS
}
