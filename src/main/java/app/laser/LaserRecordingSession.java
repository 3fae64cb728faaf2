/*
 * Holds the settings for one laser recording run: a shot mode, a laser position and a duration
 * clamped to the range 5 to 60. Both nested enums carry a fixed byte per constant, read through
 * getByte.
 */
package app.laser;

import android.util.Log;

import checks.Preconditions2;

public final class LaserRecordingSession {

    public final ShotMode shotMode;

    public final LaserPosition position;
    
    /**
     * Not final, so the constructor can overwrite the passed value when clamping; after
     * construction it lies in 5..60 unless a caller reassigns it.
     */
    public int duration;

    public LaserRecordingSession(
            ShotMode shotMode,
            LaserPosition position,
            int duration
    ) {

        Preconditions2.checkNotNull(shotMode, "shotMode");
        Preconditions2.checkNotNull(position, "position");

        this.shotMode = shotMode;
        this.position = position;
        this.duration = duration;

        // Out-of-range values are clamped and logged, not rejected: 3 becomes 5, 90 becomes 60,
        // and 30 stays 30.
        if (duration < 5) {
            this.duration = 5;
            Log.e("[PERIPHERAL]","Warning! The duration value of a laser recording session must be between 5 and 60 seconds. Current value set to 5");
        } else if (duration > 60){
            this.duration = 60;
            Log.e("[PERIPHERAL]","Warning! The duration value of a laser recording session must be between 5 and 60 seconds. Current value set to 60");
        }
    }







    public enum ShotMode {
        slow((byte)1),
        fast((byte)2),
        auto((byte)3);

        private final byte value;

        ShotMode(byte value) {
            this.value = value;
        }

        public byte getByte() {
            return value;
        }

    }

    public enum LaserPosition {
        bottom((byte)0),
        back((byte)16);

        private final byte value;

        LaserPosition(byte value) {
            this.value = value;
        }

        public byte getByte() {
            return value;
        }
    }


}
