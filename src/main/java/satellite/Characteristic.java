package satellite;

/**
 * Satellite systems the receiver reports and can switch on or off one by one. The constant's name
 * keys its on/off preference and is what goes into the session's activeConstellations list.
 */
public enum Characteristic {
    GPS,
    GLONASS,
    QZSS,
    BEI_DOU,
    GALILEO,
    SBAS
}
