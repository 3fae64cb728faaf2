/*
 * Declares abstract accessors for a backend, an event time and an encoding, and holds no state
 * itself.
 */
package app.core;

import transport.Backend;
import transport.EventContext;

public abstract class TransportContext {
    public abstract Backend getBackend();

    public abstract long getEventTime();

    public abstract EventContext getEncoding();
}
