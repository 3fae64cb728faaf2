/*
 * Turns analytics connector callbacks into a hot stream of strings. The constructor wraps a
 * Subscriber in a buffering FlowableCreate, publishes it and connects at once. As a result,
 * Subscriber.subscribe runs during construction and registers the listener before any consumer
 * subscribes to events. The handle returned by that registration is kept in subscription.
 */
package app.actions;

import com.google.firebase.analytics.connector.AnalyticsConnector;
import app.util.Checks;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.flowables.ConnectableFlowable;
import io.reactivex.internal.operators.flowable.FlowableCreate;

import java.util.Objects;

public class AnalyticsListener {
    public final AnalyticsConnector analytics;
    public final ConnectableFlowable<String> events;
    /**
     * Set by Subscriber.subscribe during construction, not by the constructor itself; it holds the
     * connector's handle for the registered listener.
     */
    public AnalyticsConnector.AnalyticsConnectorHandle subscription;

    public AnalyticsListener(final AnalyticsConnector analytics) {
        this.analytics = analytics;
        final Subscriber eventSubscriber = new Subscriber();
        final BackpressureStrategy strategy = BackpressureStrategy.BUFFER;
        final int bufferSize = Flowable.bufferSize();
        Objects.requireNonNull(strategy, "mode is null");
        // publish() shares one upstream among all subscribers to events, and connect() subscribes
        // it immediately, which triggers the registration below.
        this.events = new FlowableCreate<>(eventSubscriber, strategy).publish();
        this.events.connect();
    }

    public class Subscriber implements FlowableOnSubscribe<String> {
        @Override
        public void subscribe(final FlowableEmitter<String> emitter) {
            Checks.logDebug("Subscribing to analytics events.");
            final AnalyticsListener listener = AnalyticsListener.this;
            // The connector is given an EventSubscriber built around this emitter, and the
            // returned handle is stored on the outer instance.
            listener.subscription = listener.analytics.registerAnalyticsConnectorListener("fiam", new EventSubscriber(emitter));
        }
    }
}
