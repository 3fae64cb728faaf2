package app.location;

import com.google.android.gms.common.api.internal.ListenerHolder;

/**
 * Owns one ListenerHolder. LastLocationFetcher refuses replacement by throwing.
 */
public interface ListenerHolderOwner {
    
    /**
     * Replaces the held ListenerHolder
     */
    void setListenerHolder(ListenerHolder listenerHolder);
    
    /**
     * Returns the held ListenerHolder
     */
    ListenerHolder getListenerHolder();
    
    /**
     * Releases the held listener
     */
    void clearListener();
}
