/*
 * Pairs a CRS with the position source it applies to, as a plain holder.
 */
package app.geo;

import app.crs2.CrsPair;

import com.gardelio.location.LocationSources.PositionSource;

public class CrsInfo {

    public CrsPair crs;

    public PositionSource type;

    public CrsInfo(CrsPair crs, PositionSource type) {
        this.crs = crs;
        this.type = type;
    }
}
