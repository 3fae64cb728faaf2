/*
 * Creates a CSV log in the given directory with a fixed 17-column header covering time, position,
 * altitudes, accuracy, quality, DOP, correction flag and velocity.
 */
package app.gnss2;

import app.crs.CsvLog;

import java.io.File;

public class GpsCsvLog {
    public CsvLog csvWriter;

    public GpsCsvLog(File directory) {
        this.csvWriter = new CsvLog(new File(directory, "vigramGPS.csv"),
                new String[]{
                        "Timestamp", "GPSLatitude", "GPSLongitude", "GPSAltitude", "ReferenceAltitude",
                        "GeoidSeparation", "HAccuracy", "VAccuracy", "quality", "qualityIndicator",
                        "hdop", "vdop", "pdop", "isCorrecting", "NorthVelocity", "EastVelocity",
                        "DownVelocity"
                });
    }
}
