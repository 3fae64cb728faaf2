/*
 * Rebuilds a LocationSettingsRequest2 from a SafeParcel-encoded Parcel. Fields are read by id
 * until the end offset given by the object header, and any field that is absent keeps its default.
 * newArray supplies typed arrays for the Parcelable machinery.
 */
package app.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.List;

public final class LocationSettingsRequestCreator implements Parcelable.Creator {
    
    @Override
    public final Object createFromParcel(Parcel parcel) {
        
        // The returned value is the absolute end position of this object, and it bounds the read
        // loop below.
        int validatedObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
        
        UnmodifiableListIterator emptyIterator = IteratorDefaults.EMPTY_ITERATOR;
        // Defaults for absent fields are an empty feature list, zero for the ints, and null for
        // the strings and the parent.
        List features = ListDefaults.EMPTY_LIST;
        int primaryId = 0;
        int secondaryId = 0;
        int version = 0;
        String name = null;
        String tag = null;
        String key = null;
        LocationSettingsRequest2 parent = null;
        
        while (parcel.dataPosition() < validatedObjectHeader) {
            int fieldHeader = SafeParcelReader.readHeader(parcel);
            
            // Ids 1 to 8 each fill one constructor argument. The constructor order differs from id
            // order; for example, version (id 5) is passed after key (id 6).
            switch (SafeParcelReader.getFieldId(fieldHeader)) {
                case 1:
                    primaryId = SafeParcelReader.readInt(parcel, fieldHeader);
                    break;
                case 2:
                    secondaryId = SafeParcelReader.readInt(parcel, fieldHeader);
                    break;
                case 3:
                    name = SafeParcelReader.createString(parcel, fieldHeader);
                    break;
                case 4:
                    tag = SafeParcelReader.createString(parcel, fieldHeader);
                    break;
                case 5:
                    version = SafeParcelReader.readInt(parcel, fieldHeader);
                    break;
                case 6:
                    key = SafeParcelReader.createString(parcel, fieldHeader);
                    break;
                case 7:
                    parent = SafeParcelReader.createParcelable(parcel, fieldHeader, LocationSettingsRequest2.CREATOR);
                    break;
                case 8:
                    features = SafeParcelReader.createTypedList(parcel, fieldHeader, Feature.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped by their encoded length, so data carrying extra
                    // fields still parses.
                    SafeParcelReader.skipUnknownField(parcel, fieldHeader);
                    break;
            }
        }
        
        // Throws if reading did not stop exactly at the header's end offset.
        SafeParcelReader.ensureAtEnd(parcel, validatedObjectHeader);
        // Any id seen twice keeps its last value, because each case simply overwrites.
        return new LocationSettingsRequest2(primaryId, secondaryId, name, tag, key, version, features, parent);
    }
    
    @Override
    public final Object[] newArray(int size) {
        
        // Returns an array of LocationSettingsRequest2 objects of the specified length
        return new LocationSettingsRequest2[size];
    }
}
