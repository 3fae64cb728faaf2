/*
 * Single boolean query implemented by the two direction enums nested in CoordinateVector.
 */
package tracker;

public interface CoordinateDirection {

	boolean getNegatesCoordinateVectorValue();

}
