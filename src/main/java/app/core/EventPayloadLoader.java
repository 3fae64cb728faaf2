/*
 * Turns rows of a stored-events query into PersistedEvent objects for one transport context and
 * appends them to a list the caller owns. apply walks the cursor row by row and rebuilds each
 * event through EventInternal.Builder. A small payload is read straight from the row; any other
 * payload is read back from the event_payloads table with a second query on the store's database,
 * so the store must be open while apply runs. Results come back only through the list, and apply
 * itself returns null.
 */
package app.core;

import android.database.Cursor;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.runtime.EncodedPayload;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import mappers.CursorMappers;

import java.util.List;
import java.util.Objects;

/**
 * Appends one PersistedEvent per row to events, in cursor order. Columns: 0 id, 1 name, 2 event time,
 * 3 uptime, 4 encoding, 5 inline bytes, 6 code, 7 inline flag.
 */
public final class EventPayloadLoader implements SQLiteEventStore.Function {
    public final TransportContext collector;
    public final SQLiteEventStore database;
    public final List events;

    @Override
    public final Object apply(Object input) {
        SQLiteEventStore eventDatabase = this.database;
        List list = this.events;
        TransportContext eventContext = this.collector;
        Cursor cursor = (Cursor) input;
        Objects.requireNonNull(eventDatabase);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            // A nonzero column 7 means the payload bytes sit in column 5 of this same row.
            boolean hasInlinePayload = cursor.getInt(7) != 0;
            EventInternal.Builder builder = EventInternal.builder();
            builder.setTransportName(cursor.getString(1));
            builder.setEventMillis(cursor.getLong(2));
            builder.setUptimeMillis(cursor.getLong(3));
            if (hasInlinePayload) {
                String string = cursor.getString(4);
                // A null encoding column falls back to the store's protobuf encoding.
                builder.setEncodedPayload(new EncodedPayload(string == null ? SQLiteEventStore.PROTOBUF_ENCODING : Encoding.of(string), cursor.getBlob(5)));
            } else {
                // The payload is stored in chunks in a separate table
                String string2 = cursor.getString(4);
                // Chunks are selected by this row's id and ordered by sequence_num, so
                // PAYLOAD_BYTES receives them in write order.
                builder.setEncodedPayload(new EncodedPayload(string2 == null ? SQLiteEventStore.PROTOBUF_ENCODING : Encoding.of(string2), (byte[]) SQLiteEventStore.tryWithCursor(eventDatabase.getDb().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(id)}, (String) null, (String) null, "sequence_num"), CursorMappers.PAYLOAD_BYTES)));
            }
            // The code column is nullable; when it is null the builder's code is left unset rather
            // than set to 0.
            if (!cursor.isNull(6)) {
                builder.setCode(Integer.valueOf(cursor.getInt(6)));
            }
            list.add(PersistedEvent.create(id, eventContext, builder.build()));
        }
        return null;
    }

    public EventPayloadLoader(SQLiteEventStore eventDatabase, List list, TransportContext eventContext) {
        this.database = eventDatabase;
        this.events = list;
        this.collector = eventContext;
    }
}
