/*
 * Converts an ntrip.Mountpoint into this package's Mountpoint, keeping only its name. Any other
 * argument type fails the cast with ClassCastException.
 */
package app.gnss;

import java.util.function.Function;


public final class MountpointMapper implements Function<Object, Mountpoint> {

    public static final MountpointMapper INSTANCE = new MountpointMapper();

    @Override
    public final Mountpoint apply(Object o) {
        ntrip.Mountpoint record = (ntrip.Mountpoint)o;
        return new Mountpoint(record.name);
    }
}
