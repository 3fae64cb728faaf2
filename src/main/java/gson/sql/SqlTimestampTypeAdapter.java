/*
 * Handles java.sql.Timestamp by delegating to whatever adapter the Gson instance uses for
 * java.util.Date. Reading turns the delegate's Date into a Timestamp with the same millisecond
 * time; writing hands the Timestamp to the delegate directly, since Timestamp extends Date.
 */
package gson.sql;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

public class SqlTimestampTypeAdapter extends TypeAdapter<Timestamp> {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            if (typeToken.getRawType() == Timestamp.class) {
                // Looked up per create call, so each Gson instance's own Date format and null
                // handling apply to timestamps.
                TypeAdapter<Date> dateTypeAdapter = gson.getAdapter(TypeToken.get(Date.class));
                return (TypeAdapter<T>) new SqlTimestampTypeAdapter(dateTypeAdapter);
            }
            return null;
        }
    };

    public final TypeAdapter<Date> delegate;

    private SqlTimestampTypeAdapter(TypeAdapter<Date> delegate) {
        this.delegate = delegate;
    }

    @Override
    public Timestamp read(JsonReader in) throws IOException {
        Date date = delegate.read(in);
        // Precision is whatever the delegate parsed into milliseconds; a null from the delegate
        // stays null.
        return date != null ? new Timestamp(date.getTime()) : null;
    }

    @Override
    public void write(JsonWriter out, Timestamp value) throws IOException {
        // Null values and formatting are left entirely to the delegate adapter.
        delegate.write(out, value);
    }
}
