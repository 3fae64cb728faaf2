/*
 * Turns each location fix, with an optional AR frame pose and a provider tag, into one CSV row of
 * text fields written through rowWriter. Mock-provider fixes add RTK status and HDOP read from
 * their extras, and missing values become placeholder text. The writer is not created here, so
 * rowWriter must be assigned before logLocation is called.
 */
package com.gardelio.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import buffer.Buffer;

import app.crs.CsvLog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import app.tracking.ArFrameState;

public class LocationRecorder {

    public Context context;
    public CsvLog rowWriter;
    public ArFrameState lastLocationPose;
    public ArFrameState bestLocationPose;
    public Location bestLocation = null;
    public double bestAccuracy = -1;

    /**
     * This field is static and therefore shared by every recorder; each constructor call resets it
     * to null.
     */
    public static Location sharedLocation = null;

    public LocationRecorder(Context context) {
        this.context = context;
        rowWriter = null;
        sharedLocation = null;
        lastLocationPose = null;
        bestLocationPose = null;
        bestLocation = null;
        bestAccuracy = -1;
        buffer = new Buffer();
    }

    public Buffer buffer;

    public final void logLocation(final  Location location, final ArFrameState fix, final String provider) {

        // Network locations are ignored once a mock provider has delivered a location
        if (bestLocation != null && bestLocation.isFromMockProvider() &&
                provider != null && provider.equals("NETWORK_PROVIDER")){
            return;
        }
        // Without a pose, both AR columns read "none".
        final String positionX = (fix == null) ? "none"
                : "" + fix.positionX;
        final String positionZ = (fix == null) ? "none"
                : "" + fix.positionZ;

        // The English locale keeps the decimal separator a period on any device; a time of 1234567
        // ms becomes "1234.567".
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
        df.applyPattern("##.###");
        df.setMaximumFractionDigits(3);
        LocationSources.RtkStatus rtkStatus = null;
        // RTK status is read only from mock fixes that carry a diffStatus extra: 1, 2, 4 and 5 map
        // to AUTONOMOUS, DGPS, FIXED and FLOAT, and any other code maps to NONE.
        if (location != null && location.isFromMockProvider()) {
            Bundle extras = location.getExtras();
            if (extras != null && extras.containsKey("diffStatus")) {
                int diffStatus = extras.getInt("diffStatus");
                switch (diffStatus) {
                    case 1:
                        rtkStatus = LocationSources.RtkStatus.AUTONOMOUS;
                        break;
                    case 2:
                        rtkStatus = LocationSources.RtkStatus.DGPS;
                        break;
                    case 4:
                        rtkStatus = LocationSources.RtkStatus.FIXED;
                        break;
                    case 5:
                        rtkStatus = LocationSources.RtkStatus.FLOAT;
                        break;
                    default:
                        rtkStatus = LocationSources.RtkStatus.NONE;
                        break;
                }
            }
        }
        // -1 means no HDOP. Parsing the extra's text accepts either a number or a numeric string,
        // while any other text throws NumberFormatException.
        float hdop = -1.0f;
        if (location != null && location.isFromMockProvider()) {
            Bundle extras = location.getExtras();
            if (extras != null && extras.containsKey("hdop")) {
                hdop = Float.parseFloat(extras.get("hdop").toString());
            }
        }
        // location must be non-null here. The columns are: time in seconds, latitude, longitude,
        // altitude, horizontal and vertical accuracy, bearing, AR x and z, provider (or
        // "Unknown"), localized RTK status and HDOP; the last two read "N/A" when absent.
        String[] row = new String[]{
                "" + df.format(location.getTime() / 1000.0),
                "" + location.getLatitude(),
                "" + location.getLongitude(),
                "" + location.getAltitude(),
                "" + location.getAccuracy(),
                "" + location.getVerticalAccuracyMeters(),
                "" + location.getBearing(), // heading
                positionX,
                positionZ,
                provider == null ? "Unknown" : provider,
                rtkStatus == null ? "N/A" : rtkStatus.getLocalizedString(context.getResources()),
                hdop != -1.0f ? "" + hdop : "N/A",
        };
        rowWriter.writeRow(row);
    }


}
