package logging;

/**
 * The shared logger under its second name. It inherits the dispatcher fields, the sink
 * registration and the nested types of {@link Logger2}, so both names log to the same sinks.
 */
public final class Logger extends Logger2 {

    public static final Dispatcher ROOT = INSTANCE;

    private Logger() {
    }
}
