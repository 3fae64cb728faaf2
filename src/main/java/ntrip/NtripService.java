package ntrip;

import functions.BiFunction;

import java.util.List;

import tracker.GgaMessage;

import core.Unit;

public interface NtripService {
    /**
     * Results come only through the callback, as the list and a status text.
     */
    void fetchMountpoints(NtripConnectionInformation connectionInfo, BiFunction<? super List<Mountpoint>, ? super String, Unit> callback);
    NtripTask connect(NtripConnectionInformation connectionInfo, String mountpoint, GgaMessage ggaMessage);
}
