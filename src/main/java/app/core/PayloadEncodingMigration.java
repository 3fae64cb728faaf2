package app.core;

import android.database.sqlite.SQLiteDatabase;

public final class PayloadEncodingMigration implements LocationApi.Migration {
    public static final PayloadEncodingMigration INSTANCE = new PayloadEncodingMigration();

    @Override
    public final void migrate(SQLiteDatabase sQLiteDatabase) {
        String schema = LocationApi.INITIAL_SCHEMA;
        // The column is added without a default, so existing event rows read NULL for
        // payload_encoding.
        sQLiteDatabase.execSQL("ALTER TABLE events ADD COLUMN payload_encoding TEXT");
    }
}
