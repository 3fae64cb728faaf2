package app.dialogs;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Values edited in the residuals settings dialog (ResidualSettingsBinding): the RMS error and the
 * point outliers tolerances, null while a field holds no number.
 */
public class RenteLixViewModel extends ViewModel {
    public final MutableLiveData<Float> rmsErrorLive = new MutableLiveData<>();
    public final MutableLiveData<Float> pointOutliersLive = new MutableLiveData<>();
}
