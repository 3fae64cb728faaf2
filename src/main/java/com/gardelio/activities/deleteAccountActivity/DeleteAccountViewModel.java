package com.gardelio.activities.deleteAccountActivity;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

/**
 * State of an account deletion request. It starts IDLE; deleteAccount (DeleteAccountViewModel.kt)
 * moves it to DELETE_DONE or DELETE_ERROR, with the error text in errorMessage.
 */
public class DeleteAccountViewModel extends AndroidViewModel {

    public enum DeleteState {
        IDLE,
        DELETING,
        DELETE_ERROR,
        DELETE_DONE
    }

    public final MutableLiveData<DeleteState> state = new MutableLiveData<>(DeleteState.IDLE);

    public final MutableLiveData<String> errorMessage = new MutableLiveData<>();

    public DeleteAccountViewModel(Application application) {
        super(application);
    }

    /** The application's context (read as viewModel.context once the deletion is done). */
    public Context getContext() {
        return getApplication();
    }
}
