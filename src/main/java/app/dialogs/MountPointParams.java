package app.dialogs;

/**
 * Structure for holding mount point connection parameters.
 */
public class MountPointParams {

    /** Server host name or address. */
    public String host;

    /** Server port number, -1 when unset. */
    public int port;

    /** Name of the mount point. */
    public String mountPoint;

    /** Password, empty when not given. */
    public String password;

    /**
     * Creates empty mount point parameters with default values.
     */
    public MountPointParams(){
        // Empty strings and port -1 mark unset values.
        host = "";
        port = -1;
        mountPoint = "";
        password = "";
    }

    /**
     * Creates mount point parameters with specified values.
     *
     * @param host server host name or address, trimmed
     * @param port server port number
     * @param mountPoint name of the mount point
     * @param password password (can be null)
     */
    public MountPointParams(String host, int port, String mountPoint, String password) {

        // The host is trimmed. A null host, mount point or password becomes an empty string, and
        // the port is stored unchecked.
        this.host = host != null ? host.trim() : "";
        this.port = port;
        this.mountPoint = mountPoint == null ? "" : mountPoint;
        this.password = password == null ? "" : password;
    }
}
