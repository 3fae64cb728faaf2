/*
 * Wraps a deferred analytics provider so callers can use the connector interface before the real
 * connector exists. The constructor registers a DelegateResolver with the provider. logEvent and
 * setUserProperty forward only while delegate holds a real connector. The conditional-property and
 * user-property methods do nothing or return empty results or zero in every state. Listener
 * registration goes straight to the connector when it is present; otherwise it returns a
 * DeferredListener that keeps event names until it has a delegate.
 */
package app.actions;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Deferred;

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
public class DeferredAnalytics implements AnalyticsConnector {

    /**
     * volatile so that a replacement made on the provider's callback thread is seen by callers on
     * other threads; each method reads it once into a local so that the type check and the call
     * use the same value.
     */
    public volatile Object delegate;

    public DeferredAnalytics(Deferred<AnalyticsConnector> deferred) {
        delegate = deferred;
        // The field is assigned before the callback is registered, so any replacement made through
        // that callback is not overwritten by the constructor.
        deferred.whenAvailable(new DelegateResolver(this));
    }

    /**
     * Does nothing in every state; like setConditionalUserProperty, it is never forwarded even
     * after the connector arrives.
     */
    @Override
    public void clearConditionalUserProperty(String name, String clearEventName, Bundle bundle) {
    }

    @Override
    public List<AnalyticsConnector.ConditionalUserProperty> getConditionalUserProperties(String origin, String propertyNamePrefix) {
        // Returns no properties whether or not the connector is available.
        return Collections.emptyList();
    }

    @Override
    public Map<String, Object> getUserProperties(boolean includeInternal) {
        return Collections.emptyMap();
    }

    @Override
    public int getMaxUserProperties(String origin) {
        // Zero for every origin; nothing is delegated.
        return 0;
    }

    public static class DeferredListener implements AnalyticsConnector.AnalyticsConnectorHandle {

        /**
         * Sentinel compared by identity; once delegate holds it, registerEventNames drops every
         * set it is given.
         */
        public static final Object NO_DELEGATE = new Object();

        public volatile Object delegate;
        /**
         * Event names gathered while delegate is still null; writes are guarded by this object's
         * monitor.
         */
        public Set<String> pendingProperties = new HashSet<>();

        public DeferredListener(String name, AnalyticsConnector.AnalyticsConnectorListener callback, Deferred deferred) {
            // Only the callback is registered here and delegate stays null, so names passed to
            // registerEventNames go into pendingProperties.
            deferred.whenAvailable(new EventHandler(this, name, callback));
        }

        @Override
        public void registerEventNames(Set<String> set) {
            Object current = delegate;
            if (current == NO_DELEGATE) {
                return;
            }
            if (current != null) {
                ((AnalyticsConnector.AnalyticsConnectorHandle) current).registerEventNames(set);
                return;
            }
            // Kept until the real listener is registered.
            synchronized (this) {
                pendingProperties.addAll(set);
            }
        }
    }

    @Override
    public void setConditionalUserProperty(AnalyticsConnector.ConditionalUserProperty property) {
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        Object current = delegate;
        // While delegate is still the Deferred, the instanceof check fails and the property is
        // dropped, not queued.
        AnalyticsConnector sdk = current instanceof AnalyticsConnector ? (AnalyticsConnector) current : null;
        if (sdk != null) {
            sdk.setUserProperty(origin, name, value);
        }
    }

    @Override
    public void logEvent(String origin, String name, Bundle bundle) {
        Object current = delegate;
        AnalyticsConnector sdk = current instanceof AnalyticsConnector ? (AnalyticsConnector) current : null;
        if (sdk != null) {
            sdk.logEvent(origin, name, bundle);
        }
    }

    @Override
    public AnalyticsConnector.AnalyticsConnectorHandle registerAnalyticsConnectorListener(String name, AnalyticsConnector.AnalyticsConnectorListener callback) {
        Object current = this.delegate;
        if (current instanceof AnalyticsConnector) {
            return ((AnalyticsConnector) current).registerAnalyticsConnectorListener(name, callback);
        }
        // While unresolved, delegate is the Deferred itself, so the cast holds and the returned
        // handle waits on the same provider.
        return new DeferredListener(name, callback, (Deferred) current);
    }
}
