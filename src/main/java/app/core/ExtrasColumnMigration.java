/*
 * Adds a nullable extras BLOB column to transport_contexts and swaps the contexts_backend_priority
 * index for a unique index over backend_name, priority and extras.
 */
package app.core;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.scheduling.persistence.SchemaManager;

public final class ExtrasColumnMigration implements SchemaManager.Migration {
    public static final ExtrasColumnMigration INSTANCE = new ExtrasColumnMigration();

    @Override
    public final void upgrade(SQLiteDatabase sQLiteDatabase) {
        String schema = LocationApi.INITIAL_SCHEMA;
        sQLiteDatabase.execSQL("ALTER TABLE transport_contexts ADD COLUMN extras BLOB");
        // The new index is created before the old one is dropped, so an index on backend_name and
        // priority exists at each step. Uniqueness now includes extras.
        sQLiteDatabase.execSQL("CREATE UNIQUE INDEX contexts_backend_priority_extras on transport_contexts(backend_name, priority, extras)");
        sQLiteDatabase.execSQL("DROP INDEX contexts_backend_priority");
    }
}
