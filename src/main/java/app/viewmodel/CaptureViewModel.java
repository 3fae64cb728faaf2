package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.saving.SavingProjectOutputParameters;

/**
 * View model of the capture screen. It carries the saving of a finished capture to the views:
 * savingProgress feeds the progress dialog, saveResult tells MainActivity that the save is done.
 */
public class CaptureViewModel extends AndroidViewModel {

    public final MutableLiveData<SavingProjectOutputParameters> savingProgress = new MutableLiveData<>();

    public final MutableLiveData<SavingProjectOutputParameters> saveResult = new MutableLiveData<>();

    public CaptureViewModel(Application application) {
        super(application);
    }
}
