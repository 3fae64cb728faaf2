package app.gnss;

import java.util.function.Function;

import ntrip.MountpointRecord;

/**
 * Maps a MountpointRecord to a Mountpoint that carries only its name. Any other input type throws
 * ClassCastException.
 */
public final class MountpointMapper implements Function {

    public static final MountpointMapper INSTANCE = new MountpointMapper();

    @Override
    public final Object apply(Object o) {
        MountpointRecord record = (MountpointRecord)o;
        return new Mountpoint(record.name);
    }
}
