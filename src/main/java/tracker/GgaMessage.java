/*
 * Holds one parsed GGA position fix as an NmeaSentence: the raw sentence, its timestamp, a
 * location vector, fix quality, altitudes, correction details, satellite count and HDOP. The
 * constructor stores most values as given. It derives the coordinate from the location and
 * altitudes only when bit 0x100 of mask is set, and it always leaves accuracy null. timestamp,
 * raw, altitude, vtg and gll return this object's own fields, while gga, rmc and gsa pass the
 * object to SentenceCasts.
 */
package tracker;

import app.gps2.FixQuality;
import gga.NmeaSentence;
import gga.TimestampedFix;
import checks.Preconditions2;

public final class GgaMessage implements NmeaSentence {

	public final String raw;
	public final TimestampedFix time;
	public final CoordinateVector location;
	public final FixQuality quality;
	public final Double referenceAltitude;
	public final Double geoidSeparation;
	public final Double correctionAge;
	public final Integer correctionStationID;
	public final GpsCoordinate coordinate;
	public final Integer satelliteCount;
	public final Double hdop;
	public final Accuracy accuracy;

	public GgaMessage(String raw,
					  TimestampedFix time,
					  CoordinateVector location,
					  FixQuality quality,
					  Double referenceAltitude,
					  Double geoidSeparation,
					  Double correctionAge,
					  Integer correctionStationID,
					  GpsCoordinate coordinate,
					  Integer satelliteCount,
					  Double hdop,
					  Accuracy accuracy,
					  int mask) {
		this.raw = raw;
		this.time = time;
		this.location = location;
		this.quality = quality;
		this.referenceAltitude = referenceAltitude;
		this.geoidSeparation = geoidSeparation;
		this.correctionAge = correctionAge;
		this.correctionStationID = correctionStationID;
		// bit 0x100 of mask selects a coordinate derived from the location; the coordinate argument is not used
		this.coordinate = ((mask & 0x100) != 0) ? new GpsCoordinate(this.location.offsetX, this.location.offsetY, (this.referenceAltitude != null) ? this.referenceAltitude : 0.0, geoidSeparation != null ? geoidSeparation : 0.0) : null;
		this.satelliteCount = satelliteCount;
		this.hdop = hdop;
		// The accuracy argument is not stored, so gll returns null.
		this.accuracy = null;
	}

	@Override
	public TimestampedFix timestamp() {
		return time;
	}

	@Override
	public GgaMessage gga() {
		return SentenceCasts.asGga(this);
	}

	@Override
	public String raw() {
		return raw;
	}

	@Override
	public Double altitude() {
		// Returns the reference altitude alone, not the sum with geoid separation that
		// GpsCoordinate.altitude holds.
		return referenceAltitude;
	}

	@Override
	public RmcMessage rmc() {
		return SentenceCasts.asRmc(this);
	}

	@Override
	public GpsCoordinate vtg() {
		// Null unless bit 0x100 of mask was set at construction.
		return coordinate;
	}

	@Override
	public GsaMessage gsa() {
		return SentenceCasts.asGsa(this);
	}

	@Override
	public Accuracy gll() {
		return accuracy;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof GgaMessage)) return false;
		GgaMessage that = (GgaMessage) o;
		if (!Preconditions2.areEqual(raw, that.raw)) return false;
		if (!Preconditions2.areEqual(time, that.time)) return false;
		if (!Preconditions2.areEqual(location, that.location)) return false;
		if (quality != that.quality) return false;
		if (!Preconditions2.areEqual(referenceAltitude, that.referenceAltitude)) return false;
		if (!Preconditions2.areEqual(geoidSeparation, that.geoidSeparation)) return false;
		if (!Preconditions2.areEqual(correctionAge, that.correctionAge)) return false;
		if (!Preconditions2.areEqual(correctionStationID, that.correctionStationID)) return false;
		if (!Preconditions2.areEqual(coordinate, that.coordinate)) return false;
		if (!Preconditions2.areEqual(satelliteCount, that.satelliteCount)) return false;
		if (!Preconditions2.areEqual(hdop, that.hdop)) return false;
		if (!Preconditions2.areEqual(accuracy, that.accuracy)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// raw and location are not null-guarded, so hashCode throws NullPointerException if either
		// is null; equality and hashing cover all twelve fields.
		int result = raw.hashCode();
		result = result * 31 + (time != null ? time.hashCode() : 0);
		result = result * 31 + location.hashCode();
		result = result * 31 + (quality != null ? quality.hashCode() : 0);
		result = result * 31 + (referenceAltitude != null ? referenceAltitude.hashCode() : 0);
		result = result * 31 + (geoidSeparation != null ? geoidSeparation.hashCode() : 0);
		result = result * 31 + (correctionAge != null ? correctionAge.hashCode() : 0);
		result = result * 31 + (correctionStationID != null ? correctionStationID.hashCode() : 0);
		result = result * 31 + (coordinate != null ? coordinate.hashCode() : 0);
		result = result * 31 + (satelliteCount != null ? satelliteCount.hashCode() : 0);
		result = result * 31 + (hdop != null ? hdop.hashCode() : 0);
		result = result * 31 + (accuracy != null ? accuracy.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("GGAMessage(");
		sb.append("raw=").append(raw).append(", ");
		sb.append("time=").append(time).append(", ");
		sb.append("location=").append(location).append(", ");
		sb.append("quality=").append(quality).append(", ");
		sb.append("referenceAltitude=").append(referenceAltitude).append(", ");
		sb.append("geoidSeparation=").append(geoidSeparation).append(", ");
		sb.append("correctionAge=").append(correctionAge).append(", ");
		sb.append("correctionStationID=").append(correctionStationID).append(", ");
		sb.append("coordinate=").append(coordinate).append(", ");
		sb.append("satelliteCount=").append(satelliteCount).append(", ");
		sb.append("hdop=").append(hdop).append(", ");
		sb.append("accuracy=").append(accuracy).append(")");
		return sb.toString();
	}

}
