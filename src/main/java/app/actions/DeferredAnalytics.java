package app.actions;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Analytics connector backed by a deferred provider. Until the real connector is available,
 * {@code delegate} holds the deferred provider and calls are dropped; afterwards it holds the
 * connector and calls are forwarded to it.
 */
public class DeferredAnalytics implements a8.a_2 {

    public volatile Object delegate;

    public DeferredAnalytics(q9.a_2<a8.a_2> deferred) {
        delegate = deferred;
        deferred.a(new DelegateResolver(this));
    }

    /**
     * Stubs: these ignore the delegate and always return nothing, empty collections or zero.
     */
    @Override
    public void clearConditionalUserProperty(String name, String clearEventName, Bundle bundle) {
    }

    @Override
    public List<a8.a_2.c_2> c(String origin, String propertyNamePrefix) {
        return Collections.emptyList();
    }

    @Override
    public Map<String, Object> b(boolean includeInternal) {
        return Collections.emptyMap();
    }

    @Override
    public int g(String origin) {
        return 0;
    }

    /**
     * Buffers property sets until the real listener is registered; NO_DELEGATE makes it drop them.
     */
    public static class DeferredListener implements a8.a_2.a_3 {

        public static final Object NO_DELEGATE = new Object();

        public volatile Object delegate;
        public Set<String> pendingProperties = new HashSet<>();

        public DeferredListener(String name, a8.a_2.b_2 callback, q9.a_2 deferred) {
            deferred.a(new EventHandler(this, name, callback));
        }

        @Override
        public void a(Set<String> set) {
            // Read once, so the null, NO_DELEGATE and forward checks all see the same value.
            Object current = delegate;
            if (current == NO_DELEGATE) {
                return;
            }
            if (current != null) {
                ((a8.a_2.a_3) current).a(set);
                return;
            }
            // Kept until the real listener is registered.
            synchronized (this) {
                pendingProperties.addAll(set);
            }
        }
    }

    @Override
    public void a(a8.a_2.c_2 property) {
    }

    @Override
    public void d(String origin, String name, Object value) {
        // Calls made before the connector arrives are dropped, not queued.
        Object current = delegate;
        a8.a_2 sdk = current instanceof a8.a_2 ? (a8.a_2) current : null;
        if (sdk != null) {
            sdk.d(origin, name, value);
        }
    }

    @Override
    public void f(String origin, String name, Bundle bundle) {
        Object current = delegate;
        a8.a_2 sdk = current instanceof a8.a_2 ? (a8.a_2) current : null;
        if (sdk != null) {
            sdk.f(origin, name, bundle);
        }
    }

    @Override
    public a8.a_2.a_3 e(String name, a8.a_2.b_2 callback) {
        Object current = this.delegate;
        if (current instanceof a8.a_2) {
            return ((a8.a_2) current).e(name, callback);
        }
        // Before resolution, delegate must still be the deferred provider, since it is cast to one
        // here.
        return new DeferredListener(name, callback, (q9.a_2) current);
    }
}
