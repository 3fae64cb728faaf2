/*
 * Holds a growing set of Disposables and disposes them all at once. After that, it refuses new
 * ones by disposing them immediately. A volatile disposed flag is read first without a lock as a
 * fast path, then checked again under the object's monitor, so add, delete and dispose never act
 * on a list that dispose has already detached. The list is created only on the first successful
 * add. dispose runs every item's dispose outside the lock and gathers their failures into a single
 * throw at the end.
 */
package app.disposables2;


import app.disposables.Disposable;

import io.reactivex.internal.util.ExceptionHelper;

import io.reactivex.exceptions.CompositeException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import util.WindowUtils;

public final class CompositeDisposable implements Disposable,
        DisposableContainer {

    public List<Disposable> disposables;
    public volatile boolean disposed;

    /**
     * Returns true when the item is stored. Returns false when the container is already disposed,
     * and in that case the item has been disposed as well.
     */
    @Override public boolean add(Disposable d) {
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    List<Disposable> set = disposables;
                    if (set == null) {
                        // The list is created lazily, so a container that never receives an item
                        // never allocates one.
                        set = new LinkedList<>();
                        disposables = set;
                    }
                    set.add(d);
                    return true;
                }
            }
        }
        // Reached only once disposed is true, so an item offered too late never outlives the
        // container.
        d.dispose();
        return false;
    }

    @Override public boolean remove(Disposable d) {
        // Disposes the item only if delete actually found and removed it; an item that is absent
        // or already gone is left untouched.
        if (delete(d)) {
            d.dispose();
            return true;
        }
        return false;
    }

    @Override public boolean delete(Disposable d) {
        Objects.requireNonNull(d, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }

            List<Disposable> set = disposables;
            // A null list means nothing was ever added. LinkedList.remove drops only the first
            // equal entry, so an item added twice stays in the list once.
            if (set == null || !set.remove(d)) {
                return false;
            }
        }
        return true;
    }

    @Override public void dispose() {
        if (disposed) {
            return;
        }
        List<Disposable> set;
        synchronized (this) {
            if (disposed) {
                return;
            }
            // The flag is set and the list detached under the lock. A concurrent add then sees
            // disposed and disposes its own item, and the loop below walks a list no other method
            // can reach.
            disposed = true;
            set = disposables;
            disposables = null;
        }

        if (set == null) {
            return;
        }

        List<Throwable> errors = null;

        for (Disposable o : set) {
            try {
                o.dispose();
            }
            catch (Throwable ex) {
                // Failures that throwIfFatal lets through are collected, and the loop continues,
                // so one failing item does not stop the rest from being disposed.
                WindowUtils.throwIfFatal(ex);
                if (errors == null) {
                    errors = new ArrayList<>();
                }
                errors.add(ex);
            }
        }

        if (errors != null) {
            // A single error is rethrown through ExceptionHelper.wrapOrThrow. Two or more are combined into
            // one CompositeException.
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    @Override public boolean isDisposed() {
        return disposed;
    }
}
