package util;

import androidx.lifecycle.MutableLiveData;

/**
 * LiveData helpers.
 */
public final class LiveDataUtils {

    private LiveDataUtils() {
    }

    /**
     * Sets the current value again, so observers run after the held object was changed in place.
     * Must be called on the main thread.
     */
    public static <T> void notifyObservers(MutableLiveData<T> liveData) {
        liveData.setValue(liveData.getValue());
    }
}
