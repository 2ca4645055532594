package nornelin.hardware;

/**
 * A serial port a device is attached to.
 */
public class Connection {
    private final String name;
    private final String port;

    /**
     * Constructor
     * @param name name of the attached device (may be null)
     * @param port port to open
     */
    public Connection(String name, String port) {
        this.name = name;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public String getPort() {
        return port;
    }
}
