/*
 * Runs a listener registration as a RemoteCall. When the call executes, accept snapshots the
 * holder's key and active flag, clears the holder, and hands the key to the
 * RemoteListenerOperation with the call's TaskCompletionSource. clearListener marks the
 * registration inactive and unregisters the key through LocationApi. After construction,
 * listenerHolder and active are read and written only while synchronized on this instance, so
 * these methods can be called from different threads.
 */
package app.location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * An asynchronous remote call made as a listener registration
 */
public final class ListenerRegistration
        implements RemoteCall, ListenerHolderOwner {
    
    public final LocationApi locationApi;
    
    // Set to false once the listener has been cleared.
    public boolean active;
    
    public ListenerHolder listenerHolder;
    
    public final RemoteListenerOperation listenerOperation;
    
    public ListenerRegistration(LocationApi locationApi, ListenerHolder listenerHolder, RemoteListenerOperation listenerOperation) {
        this.locationApi = locationApi;
        active = true;
        this.listenerHolder = listenerHolder;
        this.listenerOperation = listenerOperation;
    }
    
    @Override
    public final synchronized void setListenerHolder(ListenerHolder listenerHolder) {
        
        ListenerHolder holder = this.listenerHolder;
        // This is an identity comparison, so passing the current holder does nothing. Otherwise
        // the old holder is cleared before it is replaced.
        if (holder != listenerHolder) {
            holder.clear();
            this.listenerHolder = listenerHolder;
        }
    }
    
    @Override
    public final void accept(Object client, Object taskCompletionSource) {
        LocationClient locationClient = (LocationClient) client;
        TaskCompletionSource completionSource = (TaskCompletionSource) taskCompletionSource;
        
        // Take the key and state under the lock, then release the holder
        ListenerHolder.ListenerKey listenerKey;
        boolean active;
        // Key and flag are read together under the lock so a concurrent clearListener cannot split
        // them, and the holder is cleared before the lock is released.
        synchronized (this) {
            listenerKey = listenerHolder.getListenerKey();
            active = this.active;
            listenerHolder.clear();
        }
        
        // Without a key there is nothing to pass on
        if (listenerKey == null) {
            // A missing key completes the task with FALSE rather than an exception.
            completionSource.setResult(Boolean.FALSE);
            return;
        }
        // active feeds the operation's removed parameter. It becomes false only once clearListener
        // has run.
        listenerOperation.execute(locationClient, listenerKey, active, completionSource);
    }
    
    @Override
    public final void clearListener() {
        
        ListenerHolder.ListenerKey listenerKey;
        synchronized (this) {
            // Setting active to false first means any later accept passes false to the operation.
            active = false;
            listenerKey = listenerHolder.getListenerKey();
        }
        
        // Unregister the listener from the API
        if (listenerKey != null) {
            locationApi.doUnregisterEventListener(listenerKey, 2441);
        }
    }
    
    @Override
    public final synchronized ListenerHolder getListenerHolder() {
        return listenerHolder;
    }
}
