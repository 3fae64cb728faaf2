/*
 * Adapts a MapViewHolder to the Firebase EventHandler interface, keeping the holder passed to the
 * constructor in a final field.
 */
package app.actions;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Objects;

public final class ListenerAdapter implements EventHandler {
    public final MapViewHolder manager;

    @Override
    public final void handle(Event event) {
        Objects.requireNonNull(this.manager);
        Objects.requireNonNull(event);
        Objects.requireNonNull(null);
        throw null;
    }

    public ListenerAdapter(MapViewHolder table) {
        this.manager = table;
    }
}
