/*
 * Supplies the counter table that rate-limit checks read, taking it from stateSubject when that
 * holds a value and otherwise from remoteSource, and creates and ages counters against the
 * injected clock.
 */
package app.actions;

import model.RateLimit;
import com.google.protobuf.GeneratedMessageLite;
import io.reactivex.Maybe;
import time.Clock;

public class ProjectStateStore {
    public static final CounterTable EMPTY_STATE = CounterTable.getDefaultInstance();
    public final Clock clock;
    public final CounterStorage remoteSource;
    /**
     * Starts empty, so the first observeState reads from storage.
     */
    public Maybe<CounterTable> stateSubject = Maybe.empty();

    public ProjectStateStore(CounterStorage remoteSource, Clock clock) {
        this.remoteSource = remoteSource;
        this.clock = clock;
    }

    public final Maybe<CounterTable> observeState() {
        // The storage read is built on each call but only subscribed when stateSubject is empty;
        // the success and error handlers both receive this store.
        return this.stateSubject.switchIfEmpty(this.remoteSource.read(CounterTable.parser()).doOnSuccess(new ResultCallback(this, 1)))
                .doOnError(new ErrorFallbackConsumer(this, 1));
    }

    /**
     * The comparison is strict: start 1000, now 61000 and a 60000 ms window give an elapsed 60000,
     * which is not expired.
     */
    public final boolean isExpired(Counter counter, RateLimit rateLimit) {
        return this.clock.now() - counter.getStartTime() > rateLimit.getWindowMillis();
    }

    // A new counter with value 0 that starts now
    public final Counter createStateNow() {
        GeneratedMessageLite.Builder builder = Counter.newBuilder();
        // copyOnWrite is called before each setter on the builder's instance.
        builder.copyOnWrite();
        Counter.setValue((Counter) builder.instance, 0L);
        long now = this.clock.now();
        builder.copyOnWrite();
        Counter.setStartTime((Counter) builder.instance, now);
        return (Counter) builder.build();
    }
}
