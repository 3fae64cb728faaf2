/*
 * Turns enum choices for elevation mask, a feature switch, a message output switch, GNSS
 * constellations, measurement rate and dynamic model into complete UBX-CFG-VALSET frames. Each
 * method is a stateless lookup: it switches on the enum, and where present on a boolean picking
 * the layer variant, then converts a literal hex frame through LocationUtils, so nothing is
 * assembled at run time. The methods share no state and can be called in any order. Because each
 * frame ends with its UBX checksum, changing any payload byte means recomputing the last two
 * bytes.
 */
package of;

import satellite.Angle;
import satellite.Characteristic;
import feature.FeatureState;
import bg.DynamicType;
import bg.RateOfChangeMessages;

import app.location.LocationUtils;

/**
 * Produces UBX-CFG-VALSET byte arrays for receiver setting commands.
 *
 * Each command is a fixed hex string with its checksum already included.
 * Where a method takes a boolean, true selects the layer mask 0x05 and
 * false the layer mask 0x01.
 */
public final class UbxValsetCommands {

    /**
     * Build a VALSET command that sets the minimum elevation angle.
     * These commands are sent with the layer mask 0x01.
     */
    public static byte[] elevationAngleCommand(Angle angle) {
        // Switching on a null angle throws NullPointerException before any case is tried, since
        // Java switches on enums dereference the argument.
        switch (angle) {
            case ANGLE_0:
                // These literals have no spaces, so unlike the other methods they go straight to
                // hexToBytes without stripWhitespace.
                return LocationUtils.hexToBytes("B562068A090000010000A4001120006FD8");
            case ANGLE_5:
                // Neighbouring angles differ by 5 in the value byte, and both checksum bytes rise
                // by 5 too: 6F D8 becomes 74 DD. The value is the last payload byte, so it adds
                // once to each running sum.
                return LocationUtils.hexToBytes("B562068A090000010000A40011200574DD");
            case ANGLE_10: return LocationUtils.hexToBytes("B562068A090000010000A40011200A79E2");
            case ANGLE_15: return LocationUtils.hexToBytes("B562068A090000010000A40011200F7EE7");
            case ANGLE_20: return LocationUtils.hexToBytes("B562068A090000010000A40011201483EC");
            case ANGLE_25: return LocationUtils.hexToBytes("B562068A090000010000A40011201988F1");
            case ANGLE_30: return LocationUtils.hexToBytes("B562068A090000010000A40011201E8DF6");
            case ANGLE_35: return LocationUtils.hexToBytes("B562068A090000010000A40011202392FB");
            case ANGLE_40: return LocationUtils.hexToBytes("B562068A090000010000A4001120289700");
            // Reached only for an Angle constant without a case here, so adding a constant to the
            // enum needs a matching frame.
            default: throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    /**
     * Build a VALSET command that switches the setting with key 0x20910039 on or off.
     */
    public static byte[] enableFeatureCommand(FeatureState peripheral, boolean enable) {
        // The boolean only changes the layer byte, 05 versus 01. The FeatureState picks the value
        // byte, 01 for ENABLE and 00 for DISABLE.
        if (enable) {
            switch (peripheral) {
                case ENABLE:  return LocationUtils.hexToBytes(
                    LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 05 00 00 39 00 91 20 01 89 62"));
                // Compared with the ENABLE frame above, only the value byte drops by 1, and each
                // checksum byte drops by 1 as well: 89 62 becomes 88 61.
                case DISABLE: return LocationUtils.hexToBytes(
                    LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 05 00 00 39 00 91 20 00 88 61"));
                default: throw new kotlin.NoWhenBranchMatchedException();
            }
        } else {
            // The layer byte here is 4 lower than in the branch above, so the first checksum byte
            // is 4 lower. The second is 32 lower (88 61 versus 84 41), because the layer byte is
            // followed by 8 payload bytes and is counted once for each.
            switch (peripheral) {
                case ENABLE:  return LocationUtils.hexToBytes(
                    LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 01 00 00 39 00 91 20 01 85 42"));
                case DISABLE: return LocationUtils.hexToBytes(
                    LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 01 00 00 39 00 91 20 00 84 41"));
                default: throw new kotlin.NoWhenBranchMatchedException();
            }
        }
    }

    /**
     * Build a VALSET command that switches the message output with key 0x20910007 on or off.
     */
    public static byte[] enableMessageCommand(FeatureState state, boolean enable) {
        // The frames follow the same pattern as enableFeatureCommand: the boolean picks the layer
        // byte and the state picks 01 or 00. Only the key bytes differ, so the checksums differ
        // too.
        if (enable) {
            switch (state) {
                case ENABLE:  return LocationUtils.hexToBytes(
                    LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 05 00 00 07 00 91 20 01 57 68"));
                case DISABLE: return LocationUtils.hexToBytes(
                    LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 05 00 00 07 00 91 20 00 56 67"));
                default: throw new kotlin.NoWhenBranchMatchedException();
            }
        } else {
            switch (state) {
                case ENABLE:  return LocationUtils.hexToBytes(
                    LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 01 00 00 07 00 91 20 01 53 48"));
                case DISABLE: return LocationUtils.hexToBytes(
                    LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 01 00 00 07 00 91 20 00 52 47"));
                default: throw new kotlin.NoWhenBranchMatchedException();
            }
        }
    }

    /**
     * Build a VALSET command to disable a GNSS constellation.
     */
    public static byte[] disableGnssCommand(Characteristic gnss) {
        // All six frames use layer 01 and value 00. They differ only in the key's first byte and
        // in the checksum. Any constellation without a case here falls to the default and throws.
        switch (gnss) {
            case GPS: return LocationUtils.hexToBytes(
                LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 01 00 00 1F 00 31 10 00 FA 7F"));
            case GLONASS: return LocationUtils.hexToBytes(
                LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 01 00 00 25 00 31 10 00 00 9D"));
            case BEI_DOU: return LocationUtils.hexToBytes(
                LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 01 00 00 22 00 31 10 00 FD 8E"));
            case GALILEO: return LocationUtils.hexToBytes(
                LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 01 00 00 21 00 31 10 00 FC 89"));
            case QZSS: return LocationUtils.hexToBytes(
                LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 01 00 00 24 00 31 10 00 FF 98"));
            case SBAS: return LocationUtils.hexToBytes(
                LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 01 00 00 20 00 31 10 00 FB 84"));
            default: throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    /**
     * Build a VALSET command to enable a GNSS constellation.
     */
    public static byte[] enableGnssCommand(Characteristic gnss) {
        // Each frame matches its counterpart in disableGnssCommand except for value 01 in place of
        // 00, which is why both checksum bytes are exactly one higher, for example FA 7F becomes
        // FB 80 for GPS.
        switch (gnss) {
            case GPS: return LocationUtils.hexToBytes(
                LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 01 00 00 1F 00 31 10 01 FB 80"));
            case GLONASS: return LocationUtils.hexToBytes(
                LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 01 00 00 25 00 31 10 01 01 9E"));
            case BEI_DOU: return LocationUtils.hexToBytes(
                LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 01 00 00 22 00 31 10 01 FE 8F"));
            case GALILEO: return LocationUtils.hexToBytes(
                LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 01 00 00 21 00 31 10 01 FD 8A"));
            case QZSS: return LocationUtils.hexToBytes(
                LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 01 00 00 24 00 31 10 01 00 99"));
            case SBAS: return LocationUtils.hexToBytes(
                LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 01 00 00 20 00 31 10 01 FC 85"));
            default: throw new kotlin.NoWhenBranchMatchedException();
        }
    }

    /**
     * Build a VALSET command to set CFG-RATE-MEAS (measurement period in ms)
     * for the given rate.
     */
    public static byte[] measurementRateCommand(RateOfChangeMessages rate, boolean active) {
        // These frames carry a 10-byte payload (length 0A 00) because the value takes two bytes,
        // low byte first. The checksum therefore differs from the one-byte-value frames even for
        // the same layer.
        if (active) {
            switch (rate) {
                // Moving from layer 05 to layer 01 lowers the first checksum byte by 4 and the
                // second by 36 (DC E8 versus D8 C4), because nine payload bytes follow the layer
                // byte.
                case HZ_01: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 0A 00 00 05 00 00 01 00 21 30 E8 03 DC E8"));
                case HZ_02: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 0A 00 00 05 00 00 01 00 21 30 F4 01 E6 FE"));
                case HZ_03: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 0A 00 00 05 00 00 01 00 21 30 4D 01 3F B0"));
                case HZ_04: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 0A 00 00 05 00 00 01 00 21 30 FA 00 EB 09"));
                case HZ_05: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 0A 00 00 05 00 00 01 00 21 30 C8 00 B9 A5"));
                case HZ_06: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 0A 00 00 05 00 00 01 00 21 30 A7 00 98 63"));
                case HZ_07: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 0A 00 00 05 00 00 01 00 21 30 8F 00 80 33"));
                case HZ_08: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 0A 00 00 05 00 00 01 00 21 30 7D 00 6E 0F"));
                case HZ_09: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 0A 00 00 05 00 00 01 00 21 30 6F 00 60 F3"));
                // HZ_10 is the last case. Any other rate constant falls to the default and throws
                // instead of returning a frame.
                case HZ_10: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 0A 00 00 05 00 00 01 00 21 30 64 00 55 DD"));
                default: throw new kotlin.NoWhenBranchMatchedException();
            }
        } else {
            // The values match the active branch one for one; only the layer byte and the two
            // checksum bytes differ.
            switch (rate) {
                case HZ_01: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 0A 00 00 01 00 00 01 00 21 30 E8 03 D8 C4"));
                case HZ_02: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 0A 00 00 01 00 00 01 00 21 30 F4 01 E2 DA"));
                case HZ_03: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 0A 00 00 01 00 00 01 00 21 30 4D 01 3B 8C"));
                case HZ_04: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 0A 00 00 01 00 00 01 00 21 30 FA 00 E7 E5"));
                case HZ_05: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 0A 00 00 01 00 00 01 00 21 30 C8 00 B5 81"));
                case HZ_06: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 0A 00 00 01 00 00 01 00 21 30 A7 00 94 3F"));
                case HZ_07: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 0A 00 00 01 00 00 01 00 21 30 8F 00 7C 0F"));
                case HZ_08: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 0A 00 00 01 00 00 01 00 21 30 7D 00 6A EB"));
                case HZ_09: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 0A 00 00 01 00 00 01 00 21 30 6F 00 5C CF"));
                case HZ_10: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 0A 00 00 01 00 00 01 00 21 30 64 00 51 B9"));
                default: throw new kotlin.NoWhenBranchMatchedException();
            }
        }
    }

    /**
     * Build a VALSET command to set CFG-NAVSPG-DYNMODEL to stationary (2) or pedestrian (3).
     */
    public static byte[] dynamicModelCommand(DynamicType dynamicType, boolean enable) {
        // Only STATIONARY and PEDESTRIAN have cases, so any other DynamicType constant throws in
        // either branch.
        if (enable) {
            switch (dynamicType) {
                // The two models differ by 1 in the value byte, so both checksum bytes rise by 1,
                // F2 6B becoming F3 6C.
                case STATIONARY: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 05 00 00 21 00 11 20 02 F2 6B"));
                case PEDESTRIAN: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 05 00 00 21 00 11 20 03 F3 6C"));
                default: throw new kotlin.NoWhenBranchMatchedException();
            }
        } else {
            switch (dynamicType) {
                // The first checksum byte is 4 lower and the second 32 lower than in the enable
                // branch, from the layer byte difference alone.
                case STATIONARY: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 01 00 00 21 00 11 20 02 EE 4B"));
                case PEDESTRIAN: return LocationUtils.hexToBytes(LocationUtils.stripWhitespace("B5 62 06 8A 09 00 00 01 00 00 21 00 11 20 03 EF 4C"));
                default: throw new kotlin.NoWhenBranchMatchedException();
            }
        }
    }
}
