/*
 * Writes capture diagnostics. Memory usage goes to the log, two integers go to app preferences,
 * and the RendererActiveData passed in gets its NMEA log and GPS status CSV written. Both writer
 * methods create their file writer on first use and store it back on the shared data object. They
 * return that same object, so calls can be chained.
 */
package app.ar;

import logging.Logger2;

import android.content.Context;

import me.RendererActiveData;

import app.gnss2.GpsCsvLog;
import app.gnss2.NmeaCsvLogger;
import app.gnss2.RtkLocation;
import app.gnss2.SatelliteMessage;
import app.gnss2.TrackSession;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import app.prefs.AppPreferences;

public class DiagnosticsWriter {
    public Context context;
    public AppPreferences writer;

    public DiagnosticsWriter(Context context2) {
        this.context = context2;
        this.writer = AppPreferences.INSTANCE;
    }

    /**
     * Reports heap in use (total minus free) and the maximum heap in whole megabytes. Integer
     * division truncates, so 1.9 MB shows as 1. Values under 100 get one extra space after them,
     * e.g. "MemoryUsed 42  from 512 | tag".
     */
    public void logMemory(String tag) {
        Runtime r1 = Runtime.getRuntime();
        long usedMemInMB = (r1.totalMemory() - r1.freeMemory()) / 1048576;
        long maxMemInMB = r1.maxMemory() / 1048576;
        String extra = usedMemInMB < 100 ? " " : "";
        Object[] arguments = {};
        Logger2.tree.info("MemoryUsed " + usedMemInMB + extra + " from " + maxMemInMB + " | " + tag, arguments);
    }

    /**
     * cpuStats needs at least two elements. Indexes 0 and 1 are stored under the width and height
     * keys, and anything beyond them is ignored.
     */
    public void logCounters(int[] cpuStats) {
        this.writer.setIntPref(AppPreferences.cpuHighResolutionCameraConfigWidth, cpuStats[0], this.context);
        this.writer.setIntPref(AppPreferences.cpuHighResolutionCameraConfigHeight, cpuStats[1], this.context);
    }

    /**
     * Does nothing when the session directory is unset or missing on disk. Otherwise the first
     * call opens the NMEA logger in that directory, and every call appends the current
     * nmeaMessage.
     */
    public RendererActiveData initLogFile(RendererActiveData data) {
        if (data.sessionRootDirectory == null || !data.sessionRootDirectory.exists()) {
            return data;
        }
        if (data.nmeaWriter == null) {
            data.nmeaWriter = new NmeaCsvLogger(data.sessionRootDirectory, "vigram", true);
        }
        data.nmeaWriter.writeMessage(data.nmeaMessage);
        return data;
    }

    public RendererActiveData writeStatusRow(RendererActiveData data) {
        // The tracker's last location is updated even when no CSV file is set and nothing else
        // happens.
        data.vidocLocationTracker.lastLocation = data.rtkLocation;

        TrackSession session = data.vidocLocationTracker;
        RtkLocation location = data.rtkLocation;
        if (session.file != null) {
            if (session.csvLog == null) {
                session.csvLog = new GpsCsvLog(session.file);
            }
            // The ENGLISH locale keeps '.' as the decimal separator. The pattern has no grouping
            // and keeps at most three fraction digits, so a time of 1234.56789 s is written as
            // "1234.568".
            DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH);
            numberFormat.applyPattern("##.###");
            numberFormat.setMaximumFractionDigits(3);
            String quality = location.getQualityIndicator() == null ? "N/A" : location.getQualityIndicator().name();
            SatelliteMessage.Dop dop = location.satelliteMessage.dop;
            // Without a DOP block, horizontal DOP falls back to location.hdop while vertical and
            // position DOP stay empty. A missing PVT block leaves all three speed columns empty.
            String horizontalDop = dop != null ? String.valueOf(dop.horizontalDop) : String.valueOf(location.hdop);
            String verticalDop = dop != null ? String.valueOf(dop.verticalDop) : "";
            String positionDop = dop != null ? String.valueOf(dop.positionDop) : "";
            SatelliteMessage.Pvt pvt = location.satelliteMessage.pvt;
            String northSpeed = pvt != null ? String.valueOf(pvt.northVelocity) : "";
            String eastSpeed = pvt != null ? String.valueOf(pvt.eastVelocity) : "";
            String downSpeed = pvt != null ? String.valueOf(pvt.downVelocity) : "";

            String[] row = {numberFormat.format(location.getTimeSeconds()), String.valueOf(location.latitude),
                    String.valueOf(location.longitude), String.valueOf(location.altitude),
                    String.valueOf(location.referenceAltitude), String.valueOf(location.geoidSeparation),
                    String.valueOf(location.horizontalAccuracy), String.valueOf(location.verticalAccuracy),
                    location.quality.name(), quality, horizontalDop, verticalDop, positionDop, "",
                    northSpeed, eastSpeed, downSpeed};
            session.csvLog.csvWriter.writeRow(row);

            // -1.0 marks that no best fix exists yet. The check runs before buffer.update, so it
            // sees the value from before this row. A strictly smaller horizontal accuracy wins:
            // with best 0.5 and new 0.3, the stored location and pose are replaced, while an equal
            // value keeps the older fix.
            if (session.buffer.bestAccuracy == -1.0d || session.buffer.bestAccuracy > location.horizontalAccuracy) {
                session.location = location;
                session.bestFixPose = session.lastPose;
            }
            session.buffer.update(location.horizontalAccuracy, location.verticalAccuracy);
        }
        return data;
    }
}
