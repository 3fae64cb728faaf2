package app.location;

import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.internal.location.zzaa;

/**
 * Passes location settings results on to a result holder.
 */
public final class LocationSettingsCallback2 extends zzaa {
    
    public final BaseImplementation.ResultHolder resultHolder;
    
    /**
     * The holder is stored as given, so a null holder fails only when a result arrives.
     */
    public LocationSettingsCallback2(BaseImplementation.ResultHolder resultHolder) {
        super();
        this.resultHolder = resultHolder;
    }
    
    /**
     * Passes the result on to the result holder
     */
    @Override
    public final void zzb(LocationSettingsResult result) {
        resultHolder.setResult(result);
    }
}
