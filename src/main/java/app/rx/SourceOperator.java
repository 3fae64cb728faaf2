/*
 * Base for RxJava observables built on a single upstream source, which the constructor requires to
 * be non-null.
 */
package app.rx;

import java.util.Objects;

import io.reactivex.Observable;

public abstract class SourceOperator<T, R> extends Observable<R> {

    public final Observable<T> source;

    public SourceOperator(Observable<T> source) {
        Objects.requireNonNull(source, "source is null");
        this.source = source;
    }
}
