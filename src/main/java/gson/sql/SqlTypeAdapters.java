/*
 * Checks at class initialization whether java.sql.Date can be loaded and, only if so, fills the
 * static date-type factories and the three SQL adapter factories; otherwise every one of them is
 * null. Static blocks run in text order, so the first block sets SQL_PRESENT before the second
 * reads it. Callers must check SQL_PRESENT or null before using any factory.
 */
package gson.sql;

import java.sql.Timestamp;
import java.util.Date;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.DefaultDateTypeAdapter;

public final class SqlTypeAdapters {
    static {
        boolean sqlTypesSupported = false;
        try {
            // Class.forName both loads and initializes the class; a runtime without the java.sql
            // classes throws ClassNotFoundException and leaves the flag false.
            Class.forName("java.sql.Date");
            sqlTypesSupported = true;
        } catch (ClassNotFoundException ignored) {
        }
        SQL_PRESENT = sqlTypesSupported;
    }

    public static final boolean SQL_PRESENT;

    public static DefaultDateTypeAdapter.DateType<? extends Date> dateFactory;
    public static DefaultDateTypeAdapter.DateType<? extends Date> timestampFactory;

    public static TypeAdapterFactory dateAdapterFactory;
    public static TypeAdapterFactory timeAdapterFactory;
    public static TypeAdapterFactory timestampAdapterFactory;

    static {
        if (SQL_PRESENT) {
            // Each DateType rebuilds the SQL type from the parsed java.util.Date's millisecond
            // time, so no fields beyond getTime carry over.
            dateFactory = new DefaultDateTypeAdapter.DateType<java.sql.Date>(java.sql.Date.class) {
                @Override public java.sql.Date deserialize(Date date) {
                    return new java.sql.Date(date.getTime());
                }
            };
            timestampFactory = new DefaultDateTypeAdapter.DateType<Timestamp>(Timestamp.class) {
                @Override public Timestamp deserialize(Date date) {
                    return new Timestamp(date.getTime());
                }
            };
            // Reuses the static FACTORY instances, so every caller shares one factory object per
            // SQL type.
            dateAdapterFactory = SqlDateTypeAdapter.FACTORY;
            timeAdapterFactory = SqlTimeTypeAdapter.FACTORY;
            timestampAdapterFactory = SqlTimestampTypeAdapter.FACTORY;
        } else {
            // Assigned null explicitly so both branches set every field.
            dateFactory = null;
            timestampFactory = null;
            dateAdapterFactory = null;
            timeAdapterFactory = null;
            timestampAdapterFactory = null;
        }
    }
}
