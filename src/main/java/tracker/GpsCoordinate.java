/*
 * Immutable GPS position made of latitude, longitude, a reference altitude and a geoid separation,
 * with a total altitude computed once at construction. Equality, hashing and the string form use
 * only the four given values.
 */
package tracker;

import checks.Preconditions2;

public final class GpsCoordinate {

	public final double latitude;

	public final double longitude;

	public final double referenceAltitude;

	public final double geoidSeparation;

	public final double altitude;

	public GpsCoordinate(double latitude, double longitude, double referenceAltitude, double geoidSeparation) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.referenceAltitude = referenceAltitude;
		this.geoidSeparation = geoidSeparation;
		// altitude is the sum of the two heights, so 10.0 and 2.5 give 12.5. It is left out of
		// equals and hashCode because it follows from the two values that are compared.
		altitude = referenceAltitude + geoidSeparation;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof GpsCoordinate)) return false;
		GpsCoordinate that = (GpsCoordinate) o;
		if (!Preconditions2.areEqual(latitude, that.latitude)) return false;
		if (!Preconditions2.areEqual(longitude, that.longitude)) return false;
		if (!Preconditions2.areEqual(referenceAltitude, that.referenceAltitude)) return false;
		if (!Preconditions2.areEqual(geoidSeparation, that.geoidSeparation)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = Double.hashCode(latitude);
		result = result * 31 + Double.hashCode(longitude);
		result = result * 31 + Double.hashCode(referenceAltitude);
		result = result * 31 + Double.hashCode(geoidSeparation);
		return result;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("GPSCoordinate(");
		sb.append("latitude=").append(latitude).append(", ");
		sb.append("longitude=").append(longitude).append(", ");
		sb.append("referenceAltitude=").append(referenceAltitude).append(", ");
		sb.append("geoidSeparation=").append(geoidSeparation).append(")");
		return sb.toString();
	}
}
