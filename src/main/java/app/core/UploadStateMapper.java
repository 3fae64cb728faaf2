package app.core;

import android.database.Cursor;

import metrics.TimeWindow;

public final class UploadStateMapper implements EventDatabase.CursorMapper {
    public final long timestampMs;

    @Override
    public final Object apply(Object input) {
        Cursor cursor = (Cursor) input;
        // Only the first row's column 0 is read, and the result of moveToNext is not checked.
        cursor.moveToNext();
        return new TimeWindow(cursor.getLong(0), this.timestampMs);
    }

    public UploadStateMapper(long timestampMs) {
        this.timestampMs = timestampMs;
    }
}
