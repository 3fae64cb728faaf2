/*
 * Finds sunrise and sunset around a timestamp at a given latitude and longitude, stores them in
 * milliseconds, and sets a status that tells whether the sun is up. Time becomes fractional days
 * from the epoch, and anomaly and ecliptic longitude come from that. Solar transit is then taken
 * for the day nearest the timestamp, corrected for longitude. Declination and the horizon hour
 * angle then place rise and set symmetrically around transit.
 */
package app.misc;

public class SunTimes {
  // 0 while the sun is up, 1 otherwise
  public int status;
  public long setTime;
  public long riseTime;

  public static SunTimes sharedInstance;

  public void calculate(long timestamp, double latitude, double longitude) {

    // Days since J2000 from Timestamp
    float julianDate = (timestamp - 946728000000L) / 8.64E07F;

    // Mean anomaly
    float meanAnomaly = 0.01720197F * julianDate + 6.24006F;

    // True anomaly
    double trueAnomaly = Math.sin(meanAnomaly) * 0.03341960161924362 + meanAnomaly;
    trueAnomaly = Math.sin(2.0F * meanAnomaly) * 0.00034906598739326 + trueAnomaly;
    trueAnomaly = Math.sin(meanAnomaly * 3.0F) * 5.236000106378924e-06 + trueAnomaly;

    // Ecliptic longitude
    double eclipticLongitude = trueAnomaly + 1.796593063 + Math.PI;

    // Solar transit
    double longitudeOffset = -longitude / 360.0;
    // Rounding to a whole day picks the transit nearest the timestamp, shifted by the longitude
    // fraction. The two sine terms that follow correct it.
    double solarTransit = Math.round(julianDate - 0.0009F - longitudeOffset) + 0.0009F + longitudeOffset;
    solarTransit = Math.sin(meanAnomaly) * 0.0053 + solarTransit;
    solarTransit = Math.sin(2.0 * eclipticLongitude) * -0.0069 + solarTransit;

    double declination = Math.asin(Math.sin(0.4092797040939331) * Math.sin(eclipticLongitude));

    // Hour angle
    latitude = 0.01745329238474369 * latitude;
    // This value is the cosine of the hour angle. Values outside -1..1 mean the sun never crosses
    // the threshold altitude that day.
    double hourAngle = (Math.sin(-0.10471975803375244) - Math.sin(declination) * Math.sin(latitude))  / (Math.cos(declination) * Math.cos(latitude));

    // A value of 1 or more means the sun stays below the threshold all day, so the status is night
    // and both times are -1. A value of -1 or less means it stays above, so the status is day.
    if (hourAngle >= 1) {
      status = 1;
      setTime = -1L;
      riseTime = -1L;
    }
    else if (hourAngle <= -1) {
      status = 0;
      setTime = -1L;
      riseTime = -1L;
    }
    else {
      // acos gives the half-arc in radians, and dividing by 2π turns it into a fraction of a day.
      // For example, an arc of π/2 gives 0.25, putting rise and set six hours either side of
      // transit.
      hourAngle = (float) (Math.acos(hourAngle) / (2 * Math.PI));
      double setJulianDate = solarTransit + hourAngle;
      double riseJulianDate = solarTransit - hourAngle;
      setTime = Math.round(setJulianDate * 86400000) + 946728000000L;
      riseTime = Math.round(riseJulianDate * 86400000) + 946728000000L;
      // Status is 0 only when the timestamp lies strictly between rise and set, so equality with
      // either counts as night.
      status = riseTime < timestamp && setTime > timestamp ? 0 : 1;
    }
  }
}
