/*
 * Builds a new AccountState holding one MetricEvent and passes it, with the callback given at
 * construction, to the owner's dispatch. A fresh builder is created on every run.
 */
package app.task;

import metrics.AccountCallback;
import app.auth.AccountState;
import metrics.MetricEvent;

public final class EventTask implements Runnable {

    public final TransportManager owner;
    public final MetricEvent eventData;
    public final AccountCallback callback;

    public EventTask(TransportManager owner, MetricEvent eventData, AccountCallback callback) {
        this.owner = owner;
        this.eventData = eventData;
        this.callback = callback;
    }

    @Override
    public final void run() {
        TransportManager self = this.owner;
        MetricEvent event = this.eventData;
        AccountCallback cb = this.callback;

        AccountState.Builder accountStateBuilder = AccountState.newBuilder();
        AccountState.Builder builder2 = accountStateBuilder;
        // copyOnWrite runs before setMetricEvent writes into builder.instance.
        builder2.copyOnWrite();
        AccountState.setMetricEvent(builder2.instance, event);
        self.dispatch(builder2, cb);
    }
}
