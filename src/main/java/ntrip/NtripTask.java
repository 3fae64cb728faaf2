package ntrip;

import functions.Function1;

import tracker.ConnectionState;

import tracker.GgaMessage;

import core.Unit;

public interface NtripTask {
    void start();
    void cancel();
    void configure(GgaMessage ggaMessage);
    boolean isRunning();

    /**
     * Receives each connection state change of the task.
     */
    void setStateListener(Function1<? super ConnectionState, Unit> listener);
}
