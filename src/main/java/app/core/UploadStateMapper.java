/*
 * Maps the first cursor row to a TimeWindow that starts at the row's first column and ends at the
 * fixed timestamp passed in, so the window spans from the last upload to that moment.
 */
package app.core;

import android.database.Cursor;

import com.google.android.datatransport.runtime.firebase.transport.TimeWindow;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

public final class UploadStateMapper implements SQLiteEventStore.Function {
    public final long timestampMs;

    @Override
    public final Object apply(Object input) {
        Cursor cursor = (Cursor) input;
        cursor.moveToNext();
        return TimeWindow.newBuilder().setStartMs(cursor.getLong(0)).setEndMs(this.timestampMs).build();
    }

    public UploadStateMapper(long timestampMs) {
        this.timestampMs = timestampMs;
    }
}
