/*
 * Deprecated parcelable wrapper that holds a single LocationRequest and folds older request
 * options into it. Only field 1 is still written. Fields 5 and 8 to 14 are still read by
 * LocationRequestInternalCreator and reach the constructor as removed parameters. There they are
 * applied through a LocationRequest.Builder seeded from the request. Equality, hashing and the
 * string form all delegate to the wrapped request.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.WorkSource;

import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.util.WorkSourceUtil;
import com.google.android.gms.location.LocationRequest;

import java.util.List;

@Deprecated
@SafeParcelable.Class(creator = "LocationRequestInternalCreator")
@SafeParcelable.Reserved({2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 1000})
public final class LocationRequestInternal extends AbstractSafeParcelable {
    public static final Parcelable.Creator<LocationRequestInternal> CREATOR = new LocationRequestInternalCreator();
    @SafeParcelable.Field(defaultValueUnchecked = "null", id = 1)
    public LocationRequest locationRequest;

    @SafeParcelable.Constructor
    public LocationRequestInternal(@SafeParcelable.Param(id = 1) LocationRequest request, @SafeParcelable.RemovedParam(defaultValueUnchecked = "null", id = 5) List<ClientIdentity> clients, @SafeParcelable.RemovedParam(defaultValue = "false", id = 8) boolean granularityFlag, @SafeParcelable.RemovedParam(defaultValue = "false", id = 9) boolean legacyOption, @SafeParcelable.RemovedParam(defaultValueUnchecked = "null", id = 10) String tag, @SafeParcelable.RemovedParam(defaultValue = "false", id = 11) boolean legacyFlag, @SafeParcelable.RemovedParam(defaultValue = "false", id = 12) boolean waitForAccurateLocation, @SafeParcelable.RemovedParam(defaultValueUnchecked = "null", id = 13) String fallbackTag, @SafeParcelable.RemovedParam(defaultValueUnchecked = "Long.MAX_VALUE", id = 14) long maxUpdateAgeMillis) {
        LocationRequest.Builder builder = new LocationRequest.Builder(request);
        // A null client list leaves the work source as the builder has it. An empty list passes
        // null to zzc. A non-empty list collects each client's uid and package name into a new
        // WorkSource; for example, two clients give one WorkSource with two entries.
        if (clients != null) {
            WorkSource workSource = null;
            if (!clients.isEmpty()) {
                workSource = new WorkSource();
                for (ClientIdentity identity : clients) {
                    WorkSourceUtil.add(workSource, identity.uid, identity.packageName);
                }
            }
            builder.zzc(workSource);
        }
        // Each legacy flag acts only when true, so false values leave the settings copied from the
        // request unchanged.
        if (granularityFlag) {
            builder.setGranularity(1);
        }
        if (legacyOption) {
            builder.zza(2);
        }
        // The tag from field 10 wins; fallbackTag from field 13 is applied only when tag is null.
        if (tag != null) {
            builder.zzb(tag);
        } else if (fallbackTag != null) {
            builder.zzb(fallbackTag);
        }
        if (legacyFlag) {
            builder.zzb(true);
        }
        if (waitForAccurateLocation) {
            builder.setWaitForAccurateLocation(true);
        }
        // Long.MAX_VALUE means "absent" both here and in the creator's default, so only another
        // value overrides the request's max update age.
        if (maxUpdateAgeMillis != Long.MAX_VALUE) {
            builder.setMaxUpdateAgeMillis(maxUpdateAgeMillis);
        }
        this.locationRequest = builder.build();
    }

    @Deprecated
    public static LocationRequestInternal createFromLocationRequest(String tag, LocationRequest request) {
        // Passes every legacy option at its "absent" value, so the constructor only rebuilds the
        // request through the builder without changing it.
        return new LocationRequestInternal(request, (List<ClientIdentity>) null, false, false, (String) null, false, false, (String) null, Long.MAX_VALUE);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof LocationRequestInternal) {
            return Objects.equal(this.locationRequest, ((LocationRequestInternal) obj).locationRequest);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Matches equals: two wrappers with equal requests hash the same, because both methods
        // look only at the wrapped request.
        return this.locationRequest.hashCode();
    }

    @Override
    public final String toString() {
        return this.locationRequest.toString();
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 1, this.locationRequest, i, false);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }
}
