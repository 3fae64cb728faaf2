/*
 * Reads the stored RTK antenna offsets into three public fields. Every axis falls back to zero
 * unless the stored array holds exactly three values.
 */
package app.gnss;

import android.content.Context;

import app.prefs.AppPreferences;

public class AntennaOffset {

    public Float offsetX;
    public Float offsetY;
    public Float offsetZ;

    public AntennaOffset(Context context) {
        offsetX=0.0F;
        offsetY=0.0F;
        offsetZ=0.0F;
        float[] offsets = AppPreferences.INSTANCE.getRtkOffset(context);
        if (offsets.length == 3) {
            this.offsetX= offsets[0];
            this.offsetY=offsets[1];
            this.offsetZ=offsets[2];
        }
    }

}
