package app.core;

import android.database.sqlite.SQLiteDatabase;

import metrics.TimeWindow;

/**
 * Reads the last metrics upload time from the state table, limited to one row, and pairs it with
 * timestampMs in a TimeWindow.
 */
public final class MetricsUploadTimeReader implements EventDatabase.CursorMapper {
    public final long timestampMs;

    @Override
    public final Object apply(Object database) {
        return (TimeWindow) EventDatabase.withCursor(((SQLiteDatabase) database).rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0]), new UploadStateMapper(this.timestampMs));
    }

    public MetricsUploadTimeReader(long timestampMs) {
        this.timestampMs = timestampMs;
    }
}
