package app.calibration;

import android.os.Handler;


import app.gnss2.ConnectionManager;

import io.reactivex.observers.DisposableObserver;

import tracker.ConnectionState;

/**
 * Observer that handles connection timeouts and state transitions.
 *
 * This class listens to the {@link ConnectionState} and ensures that the UI does not
 * stay in a "connecting" state indefinitely if the hardware fails to respond.
 *
 * @see ConnectionState
 * @see ConnectionViewModel
 */
public class ConnectTimeoutSubscriber extends DisposableObserver<ConnectionState> {

    /** Flag to prevent multiple timeout handlers from being initialized. */
    public boolean timeoutStarted = false;

    /** The ViewModel used to update UI state and manage the timeout handler. */
    public final ConnectionViewModel viewModel;

    /**
     * Constructs a new ConnectTimeoutSubscriber.
     *
     * @param viewModel The state management component for the connection UI.
     */
    public ConnectTimeoutSubscriber(ConnectionViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Handles incoming connection status updates.
     *
     * On a state other than connecting or connected, a 3-second timer is started
     * once, after which the manager is reset and an error is reported.
     *
     * @param value The current connection state.
     */
    @Override
    public void onNext(ConnectionState value) {
        // A null state throws NullPointerException, because this is a switch on an enum.
        switch (value) {
            case CONNECTING:
                // While connecting, no timer is started, so the wait lasts as long as only this
                // state is emitted.
                break;

            case CONNECT:
                // Success: Clear any pending timeout callbacks and stop the subscription
                if (viewModel.timeoutHandler != null) {
                    // Removing all callbacks cancels a pending timeout, so its later error post
                    // cannot replace CONNECTED.
                    viewModel.timeoutHandler.removeCallbacksAndMessages(null);
                }
                viewModel.connectionStateLive.setValue(ConnectionViewModel.ConnectionState.CONNECTED);
                // Disposing ends the subscription, so this subscriber sees no later states,
                // disconnects included.
                dispose();
                break;

            default:
                // Trigger the timeout logic
                if (!timeoutStarted) {
                    // The flag is set before posting, so repeated other states start only one
                    // timer per subscriber.
                    timeoutStarted = true;
                    // new Handler() binds to the calling thread's Looper, so onNext must run on a
                    // thread that has one.
                    viewModel.timeoutHandler = new Handler();

                    // If CONNECT does not arrive within 3000 ms of the first other state, the
                    // manager is reset and CONNECTION_ERROR is posted.
                    viewModel.timeoutHandler.postDelayed(() -> {
                        ConnectionManager.INSTANCE.reset();
                        viewModel.connectionStateLive.setValue(ConnectionViewModel.ConnectionState.CONNECTION_ERROR);
                    }, 3000);
                }
        }
    }

    /**
     * Handles errors in the connection state stream.
     * Ensures the manager is reset and the UI reflects the failure.
     *
     * @param e The exception received.
     */
    @Override
    public void onError(Throwable e) {
        // A stream error has the same outcome as an expired timeout.
        ConnectionManager.INSTANCE.reset();
        viewModel.connectionStateLive.setValue(ConnectionViewModel.ConnectionState.CONNECTION_ERROR);
    }

    /**
     * Called when the connection state stream finishes.
     */
    @Override
    public void onComplete() {
    }
}
