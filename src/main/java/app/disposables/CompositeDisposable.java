/*
 * Holds a set of Disposable items and disposes them all at once; after that the container stays
 * disposed and disposes anything later added to it. The volatile disposed flag is first read
 * without locking and then rechecked inside synchronized (this), so the set is only touched under
 * the monitor. The set is created on the first add and detached on dispose, so member dispose
 * calls run outside the lock and their failures are gathered and thrown together at the end.
 */
package app.disposables;

import app.disposables2.DisposableContainer;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.util.ExceptionHelper;
import io.reactivex.internal.util.OpenHashSet;
import util.WindowUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class CompositeDisposable implements Disposable, DisposableContainer {
    /**
     * Set to true by dispose under the monitor; volatile so the unlocked fast-path checks in add,
     * delete and dispose see the change.
     */
    public volatile boolean disposed;


    /**
     * Null until the first successful add, and null again after dispose.
     */
    public OpenHashSet<Disposable> disposables;

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public boolean add(Disposable d) {
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet<Disposable> set = disposables;
                    if (set == null) {
                        set = new OpenHashSet<>();
                        disposables = set;
                    }
                    set.add(d);
                    return true;
                }
            }
        }

        // Reached when the container is already disposed: the item is disposed at once and false
        // tells the caller it was not kept.
        d.dispose();
        return false;
    }

    @Override
    public boolean remove(Disposable d) {
        // Disposes d only if it was found and taken out, so an item that was never added, or that
        // arrived after disposal, is left alone.
        if (delete(d)) {
            d.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(Disposable d) {
        Objects.requireNonNull(d, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            OpenHashSet<Disposable> set = disposables;
            if (set == null || !set.remove(d)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        final OpenHashSet<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            set = disposables;
            // Clearing the field under the lock means later add calls see disposed and never reach
            // this set, while the loop below runs without holding the monitor.
            disposables = null;
        }

        List<Throwable> errors = null;

        if (set != null) {
            // keys() exposes the backing array, whose empty slots are null, and the instanceof
            // test skips those; a member that throws does not stop the rest from being disposed.
            for (Object key : set.keys()) {
                if (key instanceof Disposable) {
                    try {
                        ((Disposable) key).dispose();
                    } catch (Throwable ex) {
                        WindowUtils.throwIfFatal(ex);
                        if (errors == null) {
                            errors = new ArrayList<>();
                        }
                        errors.add(ex);
                    }
                }
            }
            if (errors != null) {
                // A single error is rethrown through ExceptionHelper.wrapOrThrow; two or more are
                // bundled into one CompositeException.
                if (errors.size() == 1) {
                    throw ExceptionHelper.wrapOrThrow(errors.get(0));
                }
                throw new CompositeException(errors);
            }
        }
    }
}
