/*
 * Contract for a correction stream that can start, cancel, take new GGA messages, report whether
 * it runs and notify a state listener.
 */
package ntrip;

import kotlin.jvm.functions.Function1;

import tracker.ConnectionState;

import tracker.GgaMessage;

import kotlin.Unit;

public interface NtripTask {
    void start();
    void cancel();
    void configure(GgaMessage ggaMessage);
    boolean isRunning();

    void setStateListener(Function1<? super ConnectionState, Unit> listener);
}
