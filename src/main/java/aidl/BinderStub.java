package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {

    /**
     * Same-process callers asking for this descriptor get this object back instead of a proxy.
     */
    public BinderStub(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            // Let the parent class handle Binder's built-in transactions
            // (like INTERFACE_TRANSACTION, PING_TRANSACTION, and so on...)
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // For our own custom transactions (<= LAST_CALL_TRANSACTION) the caller
            // must send the matching interface token.
            data.enforceInterface(getInterfaceDescriptor());
        }

        // Also reached for system codes the parent did not handle, and then no interface token was
        // checked.
        return handleTransaction(code, data, reply, flags);
    }

    /**
     * Subclasses must override this; the base version throws a NullPointerException for every
     * code.
     */
    public boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        throw null;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}
