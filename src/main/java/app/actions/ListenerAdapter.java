package app.actions;

import events.Event;
import events.EventListener;

import java.util.Objects;

public final class ListenerAdapter implements EventListener {
    public final MapViewHolder manager;

    @Override // events.EventListener
    public final void onEvent(Event event) {
        Objects.requireNonNull(this.manager);
        Objects.requireNonNull(event);
        Objects.requireNonNull(null);
        throw null;
    }

    public ListenerAdapter(MapViewHolder table) {
        this.manager = table;
    }
}
