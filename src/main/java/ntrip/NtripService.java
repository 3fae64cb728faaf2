/*
 * Contract for listing a caster's mountpoints through a list-and-status callback, and for opening
 * a task on one named mountpoint.
 */
package ntrip;

import kotlin.jvm.functions.Function2;

import java.util.List;

import tracker.GgaMessage;

import kotlin.Unit;

public interface NtripService {
    void mountpoints(NtripConnectionInformation connectionInfo, Function2<? super List<Mountpoint>, ? super String, Unit> callback);
    NtripTask connect(NtripConnectionInformation connectionInfo, String mountpoint, GgaMessage ggaMessage);
}
