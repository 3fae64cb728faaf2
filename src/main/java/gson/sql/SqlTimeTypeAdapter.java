/*
 * Converts java.sql.Time to and from JSON strings in the pattern "hh:mm:ss a", passing JSON null
 * through as null. FACTORY creates an adapter only for the exact raw type Time, and read and write
 * both lock the adapter around the shared SimpleDateFormat.
 */
package gson.sql;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public final class SqlTimeTypeAdapter extends TypeAdapter<Time> {
  public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
    @SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
    @Override public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
      // An exact class match keeps subclasses of Time away from this adapter.
      return typeToken.getRawType() == Time.class ? (TypeAdapter<T>) new SqlTimeTypeAdapter() : null;
    }
  };

  /**
   * Twelve-hour clock with a locale-dependent AM/PM marker and no milliseconds: 14:05:09.250
   * writes as "02:05:09 PM" and reads back as 14:05:09.000.
   */
  public final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

  private SqlTimeTypeAdapter() {}

  @Override public Time read(JsonReader in) throws IOException {
    if (in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    String s = in.nextString();
    try {
      synchronized (this) {
        // Only time fields are in the pattern, so the date fields take the formatter's defaults
        // and the date part of a written value is lost on read.
        Date date = format.parse(s);
        return new Time(date.getTime());
      }
    } catch (ParseException e) {
      // Wraps the parse failure with the text and reader path so callers see a Gson syntax error.
      throw new JsonSyntaxException("Failed parsing '" + s + "' as SQL Time; at path "
          + in.getPath(), e);
    }
  }

  @Override public void write(JsonWriter out, Time value) throws IOException {
    if (value == null) {
      out.nullValue();
      return;
    }
    String s;
    synchronized (this) {
      // The lock matches the one in read, since both use the same formatter.
      s = format.format(value);
    }
    out.value(s);
  }
}
