/*
 * Adds a payload_encoding TEXT column to the events table. SQLite fills it with NULL for existing
 * rows, since no default is given.
 */
package app.core;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager;

public final class PayloadEncodingMigration implements SchemaManager.Migration {
    public static final PayloadEncodingMigration INSTANCE = new PayloadEncodingMigration();

    @Override
    public final void upgrade(SQLiteDatabase sQLiteDatabase) {
        String schema = LocationApi.INITIAL_SCHEMA;
        sQLiteDatabase.execSQL("ALTER TABLE events ADD COLUMN payload_encoding TEXT");
    }
}
