// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package tracker;

import gga.NmeaSentence;
import gnss.GnssData;

/**
 * One frame read from the receiver: a device status, an NMEA sentence or UBX navigation data.
 * The parser sets the one part the frame carried.
 */
public final class ParsedMessage {
    public DeviceStatus status;
    public NmeaSentence nmea;
    public GnssData gnss;
}
