/*
 * Turns each tracker connection state into a boolean result: true only for CONNECT, false
 * otherwise. Errors and completion are ignored, and the Disposable is kept so the owner can
 * unsubscribe.
 */
package app.gnss2;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import tracker.ConnectionState;

public class ConnectionObserver implements Observer {
    public Disposable disposable;
    public ResultCallback callback;

    public ConnectionObserver(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
        this.disposable = d;
    }

    @Override
    public void onNext(Object value) {
        // Every state other than CONNECT, including DISCONNECTED and errors carried as states,
        // reports false.
        boolean result = (ConnectionState) value == ConnectionState.CONNECT;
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
