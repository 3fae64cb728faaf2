/*
 * Reads the stored last metrics upload time from the first row of global_log_event_state.
 * UploadStateMapper then turns it into a TimeWindow that ends at the timestamp given to the
 * constructor.
 */
package app.core;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.firebase.transport.TimeWindow;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

public final class MetricsUploadTimeReader implements SQLiteEventStore.Function {
    public final long timestampMs;

    @Override
    public final Object apply(Object database) {
        return (TimeWindow) SQLiteEventStore.tryWithCursor(((SQLiteDatabase) database).rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0]), new UploadStateMapper(this.timestampMs));
    }

    public MetricsUploadTimeReader(long timestampMs) {
        this.timestampMs = timestampMs;
    }
}
