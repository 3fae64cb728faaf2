/*
 * Parcelable description of a location update receiver, passed to the service by
 * requestLocationUpdatesReceiver and removeLocationUpdatesReceiver. It holds an integer type, two
 * binders, a PendingIntent and two strings. writeToParcel writes these as safe-parcel fields 1 to
 * 6, and LocationReceiverCreator reads them back. The two factory methods build binder-based
 * receivers: the key binder goes into field 2, the receiver binder into field 3, and the
 * PendingIntent stays null.
 */
package app.location;

import android.app.PendingIntent;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.location.zzw;
import com.google.android.gms.location.zzz;

@SafeParcelable.Class(creator = "LocationReceiverCreator")
public final class LocationReceiver extends AbstractSafeParcelable {
    public static final Parcelable.Creator<LocationReceiver> CREATOR = new LocationReceiverCreator();
    @SafeParcelable.Field(getter = "getType", id = 1)
    public final int type;
    @SafeParcelable.Field(getter = "getOldBinderReceiver", id = 2)
    public final IBinder oldBinderReceiver;
    @SafeParcelable.Field(getter = "getBinderReceiver", id = 3)
    public final IBinder binderReceiver;
    @SafeParcelable.Field(getter = "getPendingIntentReceiver", id = 4)
    public final PendingIntent pendingIntentReceiver;
    @SafeParcelable.Field(getter = "getModuleId", id = 5)
    public final String moduleId;
    @SafeParcelable.Field(getter = "getListenerId", id = 6)
    public final String listenerId;

    @SafeParcelable.Constructor
    public LocationReceiver(@SafeParcelable.Param(id = 1) int type, @SafeParcelable.Param(id = 2) IBinder oldBinderReceiver, @SafeParcelable.Param(id = 3) IBinder binderReceiver, @SafeParcelable.Param(id = 4) PendingIntent pendingIntentReceiver, @SafeParcelable.Param(id = 5) String moduleId, @SafeParcelable.Param(id = 6) String listenerId) {
        this.type = type;
        this.oldBinderReceiver = oldBinderReceiver;
        this.binderReceiver = binderReceiver;
        this.pendingIntentReceiver = pendingIntentReceiver;
        // On API level 30 and above the module id is stored as null, whatever value was passed in
        // or read from a parcel.
        this.moduleId = Build.VERSION.SDK_INT >= 30 ? null : moduleId;
        this.listenerId = listenerId;
    }

    /**
     * Type 2 marks a zzw receiver, while createWithReceiver uses type 1 for a zzz receiver. A null
     * key leaves field 2 null. The receiver is cast directly to IBinder, so a receiver that is not
     * a binder object throws ClassCastException.
     */
    public static LocationReceiver createWithLegacyReceiver(IInterface key, zzw receiver, String moduleId, String listenerId) {
        IBinder iBinder = null;
        if (key != null) {
            iBinder = (IBinder) key;
        }
        return new LocationReceiver(2, iBinder, (IBinder) receiver, null, null, listenerId);
    }

    public static LocationReceiver createWithReceiver(IInterface key, zzz receiver, String moduleId, String listenerId) {
        IBinder iBinder = null;
        if (key != null) {
            iBinder = (IBinder) key;
        }
        return new LocationReceiver(1, iBinder, (IBinder) receiver, null, null, listenerId);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // Each field is written with its id, and the header is closed using its start position so
        // a reader can skip the object by length. Because the last argument is false, null
        // binders, PendingIntent or strings are left out instead of being written as nulls.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, this.type);
        SafeParcelWriter.writeIBinder(parcel, 2, this.oldBinderReceiver, false);
        SafeParcelWriter.writeIBinder(parcel, 3, this.binderReceiver, false);
        SafeParcelWriter.writeParcelable(parcel, 4, this.pendingIntentReceiver, i, false);
        SafeParcelWriter.writeString(parcel, 5, this.moduleId, false);
        SafeParcelWriter.writeString(parcel, 6, this.listenerId, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
