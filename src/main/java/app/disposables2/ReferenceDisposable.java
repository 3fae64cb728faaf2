/*
 * An AtomicReference holding one Disposable. dispose and isDisposed both delegate to
 * DisposableStates, using this reference and its current value.
 */
package app.disposables2;

import app.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

public final class ReferenceDisposable extends AtomicReference<Disposable> implements Disposable {

    @Override public void dispose() {
        DisposableStates.dispose(this);
    }

    @Override public boolean isDisposed() {
        return DisposableStates.isDisposed(get());
    }
}
