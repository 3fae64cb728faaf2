package app.vidoc;

import app.gnss2.ConnectionManager;
import devices.VidocState;

/**
 * Tells the RTK status panel where the receiver link stands: still being acquired (a device was
 * picked but the link is not up yet), needing a connection (no receiver connected), or connected.
 */
public final class VidocConnector {

    /** Receives the state that connect() found. */
    public interface ConnectionListener {
        void onConnectionResult(VidocState state, boolean connecting);
    }

    private VidocConnector() {
    }

    public static void connect(ConnectionListener listener) {
        ConnectionManager manager = ConnectionManager.INSTANCE;
        boolean connecting = manager.peripheral != null && !manager.isConnected;
        listener.onConnectionResult(new VidocState(!manager.isConnected), connecting);
    }
}
