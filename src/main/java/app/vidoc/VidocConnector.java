package app.vidoc;

import app.gnss2.ConnectionManager;
import devices.VidocState;

/**
 * Tells the RTK status panel where the receiver link stands: being connected (the corrected link
 * to the receiver was started and has not come up yet), needing a connection (no receiver is
 * connected), or connected.
 */
public final class VidocConnector {

    /** Receives the state that connect() found. */
    public interface ConnectionListener {
        void onConnectionResult(VidocState state, boolean connecting);
    }

    private VidocConnector() {
    }

    public static boolean isConnecting() {
        ConnectionManager manager = ConnectionManager.INSTANCE;
        return !manager.isConnected && manager.connectTask != null && manager.connectTask.isRunning();
    }

    public static void connect(ConnectionListener listener) {
        listener.onConnectionResult(new VidocState(!ConnectionManager.INSTANCE.isConnected), isConnecting());
    }
}
