/*
 * Bundles several callback roles in one class whose two untyped fields are reinterpreted by each
 * method. onOperation reads them as a registry and entry, onComplete as an AtomicReference and
 * CountDownLatch, the holder methods as a ListenerHolder and TaskCompletionSource, and get as two
 * providers. An instance works only through the role matching the objects it was built with. Any
 * method whose casts do not match the stored objects throws ClassCastException.
 */
package app.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import core.ListenerRegistry;
import core.Provider;
import measurement.ScopeHolder;
import services.ContextProvider;
import services.ServiceBinding;
import services.ServiceClient;
import tasks.ListenerEntry;
import tasks.Operation;
import tasks.OperationListener;

public final class LastLocationFetcher implements OnCompleteListener, ListenerHolderOwner,
        Provider,
        OperationListener {
    
    /**
     * Its type depends on the role, and the second constructor stores the name here.
     */
    public final Object first;
    public final Object second;
    
    public LastLocationFetcher(Object first, Object second) {
        
        this.first = first;
        this.second = second;
    }
    
    @Override
    public final void setListenerHolder(ListenerHolder listenerHolder) {
        // Replacement is refused because this role's holder is the final field fixed at
        // construction.
        throw new IllegalStateException();
    }
    
    @Override
    public final void onOperation(Operation operation) {
        ListenerRegistry registry = (ListenerRegistry) first;
        ListenerEntry entry = (ListenerEntry) second;
        // Removal happens while holding registry.lock, so it cannot interleave with other code
        // synchronizing on that same lock.
        synchronized (registry.lock) {
            registry.listeners.remove(entry);
        }
    }
    
    @Override
    public final void onComplete(Task task) {
        AtomicReference locationReference = (AtomicReference) first;
        CountDownLatch latch = (CountDownLatch) second;
        // Only a successful task writes the reference. The latch is counted down on every outcome,
        // so a thread awaiting it is released even when no location was obtained.
        if (task.isSuccessful()) {
            // Retrieve the last known location
            locationReference.set((Location) task.getResult());
        }
        // Notify a done signal
        latch.countDown();
    }
    
    @Override
    public final ListenerHolder getListenerHolder() {
        return (ListenerHolder) first;
    }
    
    /**
     * trySetResult returns false instead of throwing when the source is already complete, so
     * repeated clears do not fail.
     */
    @Override
    public final void clearListener() {
        ((TaskCompletionSource) second).trySetResult(null);
    }
    
    @Override
    public final Object get() {
        
        // The context comes from the first provider and the binding from the second provider's
        // get, and each call builds a new ServiceClient.
        return new ServiceClient(((ContextProvider) (Provider) first).getContext(), (ServiceBinding) ((Provider) second).get());
    }
    
    /**
     * The arguments are stored crosswise: name goes to first and scopeHolder to second.
     */
    public LastLocationFetcher(ScopeHolder scopeHolder, String name) {
        second = scopeHolder;
        first = name;
    }
}
