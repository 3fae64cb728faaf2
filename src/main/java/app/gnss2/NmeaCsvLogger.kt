/*
 * Appends one CSV row per ExtendedNmeaMessage to a log file in a given directory. Construction
 * picks the file name, deletes any file already at that path, opens a CsvLog with a fixed
 * 28-column header and sets up the number format. Each writeMessage call then turns the message's
 * fields into strings in the same column order and appends them through the shared writer and
 * formatter.
 */
package app.gnss2

import app.crs.CsvLog
import app.math.ChainUtils
import java.io.File
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Date
import java.util.Locale

class NmeaCsvLogger(directory: File, name: String, plain: Boolean) {
    var file: File?
    var writer: CsvLog
    /**
     * Formats both timestamp columns; the English locale keeps the decimal separator a period
     * whatever the device locale is.
     */
    val decimalFormat = NumberFormat.getNumberInstance(Locale.ENGLISH) as DecimalFormat

    init {
        // The plain flag picks "NMEA.csv" as the suffix; otherwise it is "_NMEA.csv", and either
        // is passed with the name to ChainUtils.concat.
        val temp = if (plain) "NMEA.csv" else FILE_SUFFIX
        file = File(directory, ChainUtils.concat(name, temp))
        // Removing an existing file first means the log does not start on top of an earlier file
        // at the same path.
        if (file?.exists() == true) {
            file?.delete()
        }
        val headers = arrayOf(
            "Timestamp",
            "latitude",
            "longitude",
            "quality",
            "satelliteCount",
            "hdop",
            "vdop",
            "pdop",
            "referenceAltitude",
            "geoidSeparation",
            "correctionAge",
            "correctionStationID",
            "rms",
            "semiMajor1SigmaError",
            "semiMinor1SigmaError",
            "errorEllipseOrientation",
            "latitudeError",
            "longitudeError",
            "altitudeError",
            "hour",
            "minute",
            "second",
            "NorthVelocity",
            "EastVelocity",
            "DownVelocity",
            "deviceTimeStamp.timeIntervalSince1970",
            "raw",
            "rawGst"
        )
        writer = CsvLog(file, headers)
        // This pattern has no grouping separator and keeps at most three fraction digits, so
        // 3.14159 becomes "3.142" and 12.5 stays "12.5".
        decimalFormat.applyPattern("##.###")
        decimalFormat.maximumFractionDigits = 3
    }


    fun writeMessage(nmeaMessage: ExtendedNmeaMessage) {
        // A row is written only while the file still exists on disk; otherwise the message is
        // dropped without error.
        if (file?.exists() == true) {
            val timestamp: String? =
                decimalFormat.format(ConnectionManager.instance.toTimestamp(nmeaMessage.time)) ?: ""
            // Device wall-clock time in seconds since the epoch, with milliseconds as the
            // fraction, for the deviceTimeStamp column.
            val timestamp1: String? =
                decimalFormat.format(Date().getTime() / 1000.0)
            // The row has no column names, so its order must match the headers entry for entry.
            // The latitude and longitude columns take location offsetX and offsetY, and absent
            // optional fields become empty strings.
            val row: Array<String?> = arrayOf<String?>(
                timestamp,
                nmeaMessage.location?.offsetX.toString(), nmeaMessage.location?.offsetY.toString(),
                nmeaMessage.quality?.name ?: "",
                nmeaMessage.satelliteCount?.toString() ?: "",
                nmeaMessage.horizontalDop?.toString() ?: "",
                nmeaMessage.verticalDop?.toString() ?: "",
                nmeaMessage.positionDop?.toString() ?: "",
                nmeaMessage.referenceAltitude?.toString() ?: "",
                nmeaMessage.geoidSeparation?.toString() ?: "", nmeaMessage.correctionAge?.toString() ?: "",
                nmeaMessage.correctionStationId?.toString() ?: "", nmeaMessage.rms?.toString() ?: "",
                nmeaMessage.semiMajor1SigmaError?.toString() ?: "",
                nmeaMessage.semiMinor1SigmaError?.toString() ?: "",
                nmeaMessage.errorEllipseOrientation?.toString() ?: "",
                nmeaMessage.latitudeError?.toString() ?: "",
                nmeaMessage.longitudeError?.toString() ?: "",
                nmeaMessage.altitudeError?.toString() ?: "",
                nmeaMessage.time?.hour?.toString() ?: "", nmeaMessage.time?.minute?.toString() ?: "",
                nmeaMessage.time?.seconds?.toString() ?: "",
                nmeaMessage.northVelocity?.toString() ?: "",
                nmeaMessage.eastVelocity?.toString() ?: "", nmeaMessage.downVelocity?.toString() ?: "",
                timestamp1, nmeaMessage.rawGga ?: "", nmeaMessage.rawGst ?: ""
            )
            writer.writeRow(row)
        }
    }

    companion object {
        const val FILE_SUFFIX: String = "_" + "NMEA.csv"
    }
}
