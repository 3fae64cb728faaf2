package app.binder;

import android.os.IBinder;
import android.os.IInterface;

/** Wrapper class which implements the {@link IInterface} interface given an {@link IBinder}. */
public final class BinderWrapper implements IInterface {
    /**
     * Stored as given, with no null check; asBinder returns this same reference.
     */
    public final IBinder binder;

    public BinderWrapper(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
