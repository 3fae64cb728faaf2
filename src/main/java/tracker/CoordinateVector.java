/*
 * Holds two offsets read from geo.Point values, together with east-west and north-south enums that
 * each report a negation flag.
 */
package tracker;

import geo.Point;

public final class CoordinateVector {

	public final double offsetX;
	public final double offsetY;

	public CoordinateVector(Point x, Point y) {
		// A null point gives 0.0, so new CoordinateVector(null, p) has offsetX 0.0.
		this.offsetX = x == null ? 0.0 : x.value();
		this.offsetY = y == null ? 0.0 : y.value();
	}

	public enum EastWestDirection implements CoordinateDirection {

		east {
			@Override
			public boolean getNegatesCoordinateVectorValue() {
				// Within east this never equals west, so east returns false, as north does; west
				// and south return true.
				return this == west;
			}
		},
		west {
			@Override
			public boolean getNegatesCoordinateVectorValue() {
				return true;
			}
		}
	}

	public enum NorthSouthDirection implements CoordinateDirection {

		north {
			@Override
			public boolean getNegatesCoordinateVectorValue() {
				return (this == south);
			}
		},
		south {
			@Override
			public boolean getNegatesCoordinateVectorValue() {
				return true;
			}
		}
	}
}
