/*
 * Records a date, a GPS coordinate and optional Double values for correction height, vertical and
 * horizontal accuracy and distance. Every field except coordinate is final. Equality compares all
 * six fields one by one, the hash combines them in the same order, and toString labels each one.
 */
package tracker;

import java.util.Date;

import checks.Preconditions2;

public final class EnvironmentData {

	/**
	 * final fixes only the reference; the Date object itself can still be changed by any code
	 * holding it.
	 */
	public final Date date;
	/**
	 * The only non-final field; reassigning it after the object is placed in a hash-based
	 * collection changes its hash code.
	 */
	public GpsCoordinate coordinate;
	public final Double correctionHeight;
	public final Double verticalAccuracy;
	public final Double horizontalAccuracy;
	public final Double distance;

	public EnvironmentData(Date date,
						   GpsCoordinate coordinate,
						   Double correctionHeight,
						   Double verticalAccuracy,
						   Double horizontalAccuracy,
						   Double distance) {
		this.date = date;
		this.coordinate = coordinate;
		this.correctionHeight = correctionHeight;
		this.verticalAccuracy = verticalAccuracy;
		this.horizontalAccuracy = horizontalAccuracy;
		this.distance = distance;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof EnvironmentData)) return false;
		EnvironmentData that = (EnvironmentData) o;
		if (!Preconditions2.areEqual(date, that.date)) return false;
		if (!Preconditions2.areEqual(coordinate, that.coordinate)) return false;
		if (!Preconditions2.areEqual(correctionHeight, that.correctionHeight)) return false;
		if (!Preconditions2.areEqual(verticalAccuracy, that.verticalAccuracy)) return false;
		if (!Preconditions2.areEqual(horizontalAccuracy, that.horizontalAccuracy)) return false;
		if (!Preconditions2.areEqual(distance, that.distance)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// date is not null-guarded, so hashCode throws NullPointerException when date is null.
		int result = date.hashCode();
		result = result * 31 + (coordinate != null ? coordinate.hashCode() : 0);
		result = result * 31 + (correctionHeight != null ? correctionHeight.hashCode() : 0);
		result = result * 31 + (verticalAccuracy != null ? verticalAccuracy.hashCode() : 0);
		result = result * 31 + (horizontalAccuracy != null ? horizontalAccuracy.hashCode() : 0);
		result = result * 31 + (distance != null ? distance.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("EnvironmentData(");
		sb.append("date=").append(date).append(", ");
		sb.append("coordinate=").append(coordinate).append(", ");
		sb.append("correctionHeight=").append(correctionHeight).append(", ");
		sb.append("verticalAccuracy=").append(verticalAccuracy).append(", ");
		sb.append("horizontalAccuracy=").append(horizontalAccuracy).append(", ");
		sb.append("distance=").append(distance).append(")");
		return sb.toString();
	}
}
