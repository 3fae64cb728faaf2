package devices;

/**
 * What the RTK status panel finds when it is tapped: whether a receiver still has to be connected
 * through the connection dialog.
 */
public final class VidocState {
    public final boolean needsConnection;

    public VidocState(boolean needsConnection) {
        this.needsConnection = needsConnection;
    }
}
