package app.disposables;

/**
 * A resource or subscription that can be released once. dispose may be called more than once;
 * only the first call has an effect.
 */
public interface Disposable {

    void dispose();

    boolean isDisposed();
}
