package app.rx;

import java.util.Objects;

import reactive.EventStream;

public abstract class SourceOperator<T, R> extends EventStream<R> {

    public final EventStream<T> source;

    /**
     * Base class for operators that read from one upstream stream. A null source is rejected here.
     */
    public SourceOperator(EventStream<T> source) {
        Objects.requireNonNull(source, "source is null");
        this.source = source;
    }
}
