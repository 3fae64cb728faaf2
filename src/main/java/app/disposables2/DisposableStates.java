package app.disposables2;

import app.disposables.Disposable;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Disposal of a Disposable held in an AtomicReference: the reference is swapped to the DISPOSED
 * sentinel, and the Disposable it held is disposed once.
 */
public enum DisposableStates implements Disposable {
    DISPOSED;

    public static boolean isDisposed(Disposable d) {
        return d == DISPOSED;
    }

    /**
     * Returns true if this call disposed the held Disposable, false if it was already disposed.
     */
    public static boolean dispose(AtomicReference<Disposable> field) {
        Disposable current = field.get();
        if (current != DISPOSED) {
            current = field.getAndSet(DISPOSED);
            if (current != DISPOSED) {
                if (current != null) {
                    current.dispose();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void dispose() {
        // The sentinel itself has nothing to release.
    }

    @Override
    public boolean isDisposed() {
        return true;
    }
}
