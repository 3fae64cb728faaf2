/*
 * Thin client over an IBinder. obtainParcel starts a request parcel stamped with the interface
 * descriptor, and transactAndRead or transact send it and check the reply for an exception written
 * by the remote side. Both calls recycle the request parcel, so callers must not reuse it
 * afterwards. transactAndRead hands the reply back, and the caller then owns it.
 */
package app.location;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public class BinderProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    public BinderProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    public final Parcel obtainParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * Transacts the parcel and reads the reply.
     */
    public final Parcel transactAndRead(int operation, Parcel parcel) {
        try {
            final Parcel data = parcel;
            // The reply is obtained before transact; if transact or readException throws a
            // RuntimeException, the reply is recycled, since it never reaches the caller.
            parcel = Parcel.obtain();
            try {
                binder.transact(operation, data, parcel, 0);
                parcel.readException();
            } catch (RuntimeException ex) {
                parcel.recycle();
                throw ex;
            } finally {
                data.recycle();
            }
            return parcel;
        } catch (Throwable thrown) {
            // Any Throwable, including a checked RemoteException from transact, leaves through
            // rethrow unwrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Transacts the parcel and discards the reply.
     */
    public final void transact(int operation, Parcel parcel) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                binder.transact(operation, parcel, reply, 0);
                reply.readException();
            } finally {
                parcel.recycle();
                reply.recycle();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
