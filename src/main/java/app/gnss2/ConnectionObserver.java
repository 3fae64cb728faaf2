package app.gnss2;

import disposables.SubscriptionHandle;
import streams.StreamObserver;
import tracker.LinkState;

/**
 * Maps link states to a boolean: true only for CONNECT, false for everything else. Errors and
 * completion are ignored.
 */
public class ConnectionObserver implements StreamObserver {
    public SubscriptionHandle disposable;
    public ResultCallback callback;

    public ConnectionObserver(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSubscribe(SubscriptionHandle d) {
        // Kept so the owner can dispose the subscription.
        this.disposable = d;
    }

    @Override
    public void onNext(Object value) {
        boolean result = (LinkState) value == LinkState.CONNECT;
        if (callback != null) {
            this.callback.onResult(result);
        }
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }

    public interface ResultCallback {
        void onResult(Boolean result);
    }
}
