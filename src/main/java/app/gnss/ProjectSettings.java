/*
 * Reads and writes GNSS connection settings through shared preferences. getMountpoints prefers the
 * mountpoint list held by ConnectionManager and falls back to a list stored as a preference
 * string. saveNtripSettings stores the caster connection details, and saveAntennaOffset parses,
 * converts and stores the three antenna offset values.
 */
package app.gnss;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.gnss2.ConnectionManager;
import app.dialogs.MountPointParams;
import app.format.UnitConverter;
import logging.Logger2;
import app.bindings.ViewBindings;
import app.prefs.AppPreferences;
import app.util.ParamMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ProjectSettings {

    public List<Mountpoint> getMountpoints(Context context) {
        List<ntrip.Mountpoint> ntripMountpoints = ConnectionManager.INSTANCE.mountPoints;
        // A null live list and an empty one both fall through to the stored preference string.
        if (ntripMountpoints != null && !(ntripMountpoints.size() == 0)) {
            java.util.stream.Stream<Mountpoint>  mountpoints = ntripMountpoints.stream().map(MountpointMapper.INSTANCE);
            Iterator it = mountpoints.iterator();
            List<Mountpoint> list = new ArrayList<>();
            while (it.hasNext()){
                Mountpoint m = (Mountpoint) it.next();
                list.add(m);
            }
            return list;
        } else {
            AppPreferences pref = AppPreferences.INSTANCE;
            String ntripList = pref.getStringPref(pref.ntripMountpointList, context);
            String str = ntripList;
            if (str != null) {
                if (!(str.length() == 0)) {
                    // The stored list is split on semicolons, with one Mountpoint per piece, so
                    // "A;B" gives two. String.split drops trailing empty pieces, so "A;B;" also
                    // gives two.
                    java.util.stream.Stream<Mountpoint> mountpoints = Arrays.stream(str.split(";")).map(Mountpoint::new);
                    Iterator it = mountpoints.iterator();
                    List<Mountpoint> list = new ArrayList<>();
                    while (it.hasNext()){
                        Mountpoint m = (Mountpoint) it.next();
                        list.add(m);
                    }
                    return list;
                }
            }
            // A missing or empty preference yields a new empty list rather than null.
            return new ArrayList<>();
        }
    }

    public void saveNtripSettings(MountPointParams ntripParams, Context context) {
        AppPreferences pref = AppPreferences.INSTANCE;
        // A null ntripParams leaves every preference unchanged.
        if (ntripParams != null) {
            pref.setStringPref(pref.ntripHostname, ntripParams.host, context);
            pref.setIntPref(pref.ntripPort, ntripParams.port, context);
            pref.setStringPref(pref.ntripUsername, ntripParams.mountPoint, context);
            // the password is written to a preferences file named after its own key
            ParamMap passwordPref = pref.ntripPassword;
            String password = ntripParams.password;
            // The other three values go through AppPreferences setters. apply updates the
            // in-memory preferences at once and writes to disk in the background.
            SharedPreferences.Editor editor = context.getSharedPreferences((String) passwordPref.key, Context.MODE_PRIVATE).edit();
            editor.putString((String) passwordPref.key, password);
            editor.apply();
        }
    }

    public boolean saveAntennaOffset(Context context, String[] offsets) {
        float[] offset = new float[offsets.length];
        int index = 0;
        // If any entry fails to parse, the whole save is abandoned: the method returns false
        // without touching the preferences.
        try {
            for (; index < offsets.length; index++) {
                offset[index] = ViewBindings.parseFloat(offsets[index]);
            }
        } catch (NumberFormatException e) {
            offset = null;
        }

        if (offset == null) {
            return false;
        }

        UnitConverter converter = new UnitConverter();

        // imperial values are scaled by 2.54 before being stored
        if (converter.detectUnitSystem() == UnitConverter.UnitSystem.IMPERIAL) {
            // For example, an entered 1 becomes 2.54 and 10 becomes 25.4.
            for (int i = 0; i < offset.length; i++) {
                offset[i] = (float) (offset[i] * 2.54);
            }
        }
        // Indexes 0 to 2 are read here and below, so offsets must hold at least three values.
        String message = "OffsetXYZ: " + offset[0] + " " + offset[1] + " " + offset[2] + " (unit: " + converter.getDistanceUnitSymbol() + ")";
        Logger2.INSTANCE.log(message, new Object[0]);
        AppPreferences pref = AppPreferences.INSTANCE;
        // The offsets go to the default shared preferences under the rtkOffsetX, rtkOffsetY and
        // rtkOffsetZ keys. They are written through a single editor and one apply, so all three
        // are stored together.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(pref.rtkOffsetX.key, offset[0]);
        editor.putFloat(pref.rtkOffsetY.key, offset[1]);
        editor.putFloat(pref.rtkOffsetZ.key, offset[2]);
        editor.apply();
        return true;
    }


}
