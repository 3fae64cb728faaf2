/*
 * Rebuilds a LocationRequestInternal from a safe parcel by reading tagged fields until the end
 * position recorded in the object header. It reads field 1 and the removed fields 5 and 8 to 14.
 * Each starts from the value the constructor treats as absent: null, false or Long.MAX_VALUE. All
 * of them go to the constructor, so options from older parcels are still folded into the request.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.ClientIdentity;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;

public final class LocationRequestInternalCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int i) {
        return new LocationRequestInternal[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        LocationRequest locationRequest = null;
        ArrayList clients = null;
        String tag = null;
        String fallbackTag = null;
        boolean granularityFlag = false;
        boolean legacyOption = false;
        boolean legacyFlag = false;
        boolean waitForAccurateLocation = false;
        long maxUpdateAgeMillis = Long.MAX_VALUE;
        // Fields can arrive in any order. Each header gives a field id and size, and any other id
        // is skipped by its size, including reserved ids such as 2 to 4, 6, 7 and 1000.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(readHeader)) {
                case 1:
                    locationRequest = (LocationRequest) SafeParcelReader.createParcelable(parcel, readHeader, LocationRequest.CREATOR);
                    break;
                case 5:
                    clients = SafeParcelReader.createTypedList(parcel, readHeader, ClientIdentity.CREATOR);
                    break;
                case 8:
                    granularityFlag = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 9:
                    legacyOption = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 10:
                    tag = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 11:
                    legacyFlag = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 12:
                    waitForAccurateLocation = SafeParcelReader.readBoolean(parcel, readHeader);
                    break;
                case 13:
                    fallbackTag = SafeParcelReader.createString(parcel, readHeader);
                    break;
                case 14:
                    maxUpdateAgeMillis = SafeParcelReader.readLong(parcel, readHeader);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        // Throws if reading stopped anywhere other than the recorded end, which catches a field
        // whose length does not match the object size.
        SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
        return new LocationRequestInternal(locationRequest, clients, granularityFlag, legacyOption, tag, legacyFlag, waitForAccurateLocation, fallbackTag, maxUpdateAgeMillis);
    }
}
