package app.core;

import android.database.Cursor;

import encoding.Encoding;
import events.EventContext;
import events.EventRecord;
import events.Payload;
import events.SimpleEventRecord;
import mappers.CursorMappers;

import java.util.List;
import java.util.Objects;

/**
 * Appends one StoredEvent per row to events, in cursor order. Columns: 0 id, 1 name, 2 event time,
 * 3 uptime, 4 encoding, 5 inline bytes, 6 code, 7 inline flag.
 */
public final class EventPayloadLoader implements EventDatabase.CursorMapper {
    public final EventContext collector;
    public final EventDatabase database;
    public final List events;

    @Override
    public final Object apply(Object input) {
        EventDatabase eventDatabase = this.database;
        List list = this.events;
        EventContext eventContext = this.collector;
        Cursor cursor = (Cursor) input;
        Objects.requireNonNull(eventDatabase);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            boolean hasInlinePayload = cursor.getInt(7) != 0;
            EventRecord.Builder builder = EventRecord.builder();
            builder.setName(cursor.getString(1));
            builder.setEventTime(cursor.getLong(2));
            builder.setUptime(cursor.getLong(3));
            if (hasInlinePayload) {
                String string = cursor.getString(4);
                // A null encoding name falls back to DEFAULT_ENCODING, as in the chunked branch.
                builder.setPayload(new Payload(string == null ? EventDatabase.DEFAULT_ENCODING : new Encoding(string), cursor.getBlob(5)));
            } else {
                // The payload is stored in chunks in a separate table
                String string2 = cursor.getString(4);
                // Chunks are queried by event id and ordered by sequence_num, so they come back in
                // their stored order.
                builder.setPayload(new Payload(string2 == null ? EventDatabase.DEFAULT_ENCODING : new Encoding(string2), (byte[]) EventDatabase.withCursor(eventDatabase.getDatabase().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(id)}, (String) null, (String) null, "sequence_num"), CursorMappers.PAYLOAD_BYTES)));
            }
            // The code is set only for a non-null column 6; otherwise it is left unset.
            if (!cursor.isNull(6)) {
                ((SimpleEventRecord.Builder) builder).code = Integer.valueOf(cursor.getInt(6));
            }
            list.add(new StoredEvent(id, eventContext, builder.build()));
        }
        return null;
    }

    public EventPayloadLoader(EventDatabase eventDatabase, List list, EventContext eventContext) {
        this.database = eventDatabase;
        this.events = list;
        this.collector = eventContext;
    }
}
